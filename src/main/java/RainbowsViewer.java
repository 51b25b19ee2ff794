import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

/**
 *
 *  Stands in for the applet host, which no longer runs on this JDK: it gives the
 *  Rainbows applet its parameters, shows it in a window, calls init() and start(),
 *  and stop() and destroy() when the window closes.
 *
 *     java -cp target/classes RainbowsViewer locale=es
 *
 *  Each argument name=value is an applet parameter, as a <param> tag would give it.
 *
 */

public class  RainbowsViewer  implements AppletStub  {

    Hashtable params = new Hashtable();

    public static void main (String[] argv) {

        RainbowsViewer viewer = new RainbowsViewer();
        for (int i = 0; i < argv.length; i++)  {
            int eq = argv[i].indexOf('=');
            if (eq > 0)  {
                viewer.params.put(argv[i].substring(0, eq), argv[i].substring(eq + 1));
            }
        }

        final Frame frame = new Frame("Rainbows");
        final Applet applet = new Rainbows();
        applet.setStub(viewer);
        applet.setPreferredSize(new Dimension(600, 450));
        frame.add(applet);
        // init() calls createImage, which needs a displayable component.
        frame.addNotify();

        applet.init();
        applet.start();

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }

    public boolean isActive()  { return true; }
    public URL getDocumentBase()  { return getCodeBase(); }
    public URL getCodeBase()  { return RainbowsViewer.class.getProtectionDomain().getCodeSource().getLocation(); }
    public String getParameter(String name)  { return (String) params.get(name); }
    public AppletContext getAppletContext()  { return null; }
    public void appletResize(int width, int height)  {  }
}
