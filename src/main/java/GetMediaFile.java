import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 *
 *  The GetMediaFile class reads an applet's images from the applet's own
 *  classpath (the folder or jar that holds its classes), fully loaded.
 *
 */

public class  GetMediaFile  {

    Applet applet;

    public  GetMediaFile(Applet applet)  {
        this.applet = applet;
    }

    /**
     *   getImage(name)
     *
     *     read the named image and wait until it is loaded
     *
     */
    public  Image  getImage(String name)  {

        Image img = applet.getToolkit().getImage(applet.getClass().getResource(name));
        MediaTracker tracker = new MediaTracker(applet);
        tracker.addImage(img, 0);
        // Blocks until loading ends, so that the caller can read the width and height at once.
        try { tracker.waitForAll(); }
        catch (InterruptedException e)
            {
                System.out.println("####  GetMediaFile: error reading " + name + ".");
            }
        return img;
    }
}
