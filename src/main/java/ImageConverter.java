/*
 * Converts an image whose pixels use at most 256 distinct ARGB values into an equivalent image
 * with an indexed colour model. The filename overload loads the file and waits on a MediaTracker
 * until loading is complete. It then passes the image to the Image overload, which grabs the
 * pixels, builds a palette in order of first appearance, and rebuilds the picture through a
 * MemoryImageSource with an IndexColorModel. On failure the filename overload returns null, while
 * the Image overload returns its input unconverted.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 *
 *  The ImageConverter class takes an image with a DirectColorModel
 *  and returns an 8bit 256 color image of the same size.
 *
 */

public class  ImageConverter  extends Component {

    public static void main (String[] argv) {

        ImageConverter ic = new ImageConverter();
        ic.to8bit("background10.gif");
    }

    /**
     *   to8bit(filename)
     *
     *     read the image file and return an 8bit image of the same size
     *     
     */
    public  Image  to8bit(String filename)   {

        Image retval = null;
        Image img = Toolkit.getDefaultToolkit().getImage(filename);
        // The tracker needs some Component as its observer. Waiting here means the image is fully
        // loaded before the Image overload reads its width and height.
        MediaTracker tracker = new MediaTracker(this /* could be anything */);
        tracker.addImage(img, 0);
        // A reported load error is raised as an exception, so both load failures share the single
        // null return below.
        try { tracker.waitForAll(); if (tracker.isErrorAny()) throw new Exception("load failed"); }
	catch (Exception e) 
	    {
		System.out.println("####  ImageConverter: error reading image.");
		return null;
	    }

        retval = to8bit(img);
        return retval;
    }

    /**
     *   to8bit(Image)
     *
     *      convert an arbitrary image to an 8bit image
     *
     */

    public  Image  to8bit(Image orig)  {

        Image retval = null;

        int imx = orig.getWidth(this);
        int imy = orig.getHeight(this);

        int ia[] = new int[imx*imy];
        byte ba[] = new byte[imx*imy];
        // The pixels are grabbed into ia as one packed int per pixel, row after row, with a scan
        // size of imx.
        PixelGrabber pgorig = new PixelGrabber(orig, 0, 0, imx, imy, ia, 0, imx);

        // grabPixels returns false when the grab did not complete. That case, and an interruption
        // while grabbing, both leave the image unconverted.
        try { if (!pgorig.grabPixels()) throw new Exception("grab failed"); }
        catch (Exception e) 
        {
            System.out.println("####   ImageConverter: cannot get pixels.");
            return orig; }

        ColorModel cm = pgorig.getColorModel();
        if (!(cm instanceof DirectColorModel))  {
           System.out.println("####  ImageConverter.to8bit(): wrong ColorModel.");
           return orig;
        }

        // build the palette and the index of every pixel into it
        int len = imx * imy;
        int[] cmap = new int[256];
        int nc = 0;
        // The palette is built by a linear search of the colours found so far. For example, pixels
        // A, B, A give cmap {A, B} and indices 0, 1, 0. A 257th distinct value abandons the
        // conversion and returns the original image.
        for (int i=0; i<len; i++)  {
              int cval = ia[i];
              boolean isnew = true;
              for (int j=0; j < nc; j++)  {
                   if (cmap[j] == cval)  {
                        isnew = false;
                        ba[i] = (byte) j;
                        break;
                   }
               }
               if (isnew)  {
                   if (nc == 256)  {
                       System.out.println("####  ImageConverter.to8bit(): more than 256 colors.");
                       return orig;
                   }
                   cmap[nc] = cval;
                   // Indices above 127 are stored as negative bytes. The IndexColorModel reads
                   // pixel bytes as unsigned, so index 200 still selects palette entry 200.
                   ba[i] = (byte) nc;
                   nc += 1;
               }
        }

        byte[] Red = new byte[256];
        byte[] Green = new byte[256];
        byte[] Blue = new byte[256];
        byte[] Alpha = new byte[256];

        // Splits each packed ARGB value into its channels. For example, 0xFF336699 gives alpha
        // 0xFF, red 0x33, green 0x66 and blue 0x99. Palette entries from nc to 255 stay all zero.
        for (int j=0; j < nc; j++)  {
             Alpha[j] =(byte) (0xff & (cmap[j] >> 24));
              Red[j] =(byte) (0xff & (cmap[j] >> 16));
              Green[j] =(byte) (0xff & (cmap[j] >> 8));
              Blue[j] =(byte) (0xff & (cmap[j]));
        }

        ColorModel cmtarget = new IndexColorModel(8, 256, Red, Green, Blue, Alpha);

        // Component.createImage builds the result, using ba as the pixel data with a scan size of
        // imx.
        retval = createImage( new MemoryImageSource(imx, imy, cmtarget, ba, 0, imx) );

	cmap = null;
	ia   = null;
	ba   = null;
        return retval;
    }
}
