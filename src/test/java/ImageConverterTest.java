/*
 * Checks ImageConverter's 8-bit conversion by building one-row ARGB images with argbImage,
 * converting them, and reading them back through grab. The cases cover palette order and alpha,
 * indices above 127, the fallback above 256 colours, and the overload that reads a file by path.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ImageConverterTest {

    ImageConverter converter = new ImageConverter();

    static BufferedImage argbImage(int[] pixels) {
        // Height 1 with scansize equal to the length puts pixels[i] at x = i.
        BufferedImage img = new BufferedImage(pixels.length, 1, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, pixels.length, 1, pixels, 0, pixels.length);
        return img;
    }

    static PixelGrabber grab(Image img, boolean forceRGB) throws InterruptedException {
        // Width and height -1 grab the whole image. With forceRGB false the grabber keeps an
        // indexed image's byte indices and its IndexColorModel; with true it gives ARGB ints.
        PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, forceRGB);
        grabber.grabPixels();
        return grabber;
    }

    @Test
    public void paletteInOrderOfFirstAppearanceWithArgbSplit() throws Exception {
        // The order a, b, a must give indices 0, 1, 0, and entry 0 keeps a's alpha 0x80.
        int a = 0x80FF4020, b = 0xFF102030;
        PixelGrabber grabber = grab(converter.to8bit(argbImage(new int[] {a, b, a})), false);

        IndexColorModel cm = (IndexColorModel) grabber.getColorModel();
        assertEquals(256, cm.getMapSize());
        assertArrayEquals(new byte[] {0, 1, 0}, (byte[]) grabber.getPixels());
        assertEquals(0x80, cm.getAlpha(0));
        assertEquals(0xFF, cm.getRed(0));
        assertEquals(0x40, cm.getGreen(0));
        assertEquals(0x20, cm.getBlue(0));
        assertEquals(b, cm.getRGB(1));
    }

    @Test
    public void indicesAbove127ReadBackUnsigned() throws Exception {
        int[] pixels = new int[200];
        for (int i = 0; i < pixels.length; i++) {
            // Colour i is i * 0x010203, which stays below 0x1000000 for i < 200, so all 200
            // colours differ and indices reach 199. The ARGB read-back matches only if those
            // indices are read as unsigned.
            pixels[i] = 0xFF000000 | (i * 0x010203);
        }
        PixelGrabber grabber = grab(converter.to8bit(argbImage(pixels)), true);
        assertArrayEquals(pixels, (int[]) grabber.getPixels());
    }

    @Test
    public void moreThan256ColorsGiveTheImageBack() {
        // 257 distinct colours cannot fit 256 entries.
        int[] pixels = new int[257];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | i;
        }
        BufferedImage img = argbImage(pixels);
        assertSame(img, converter.to8bit(img));
    }

    @Test
    public void readsTheFileFirst(@TempDir Path dir) throws Exception {
        // The red pixel at (1, 1) sits at row-major index 1*3 + 1 = 4, and black, met first, takes
        // entry 0.
        BufferedImage gif = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        gif.setRGB(1, 1, 0xFF0000);
        File file = dir.resolve("test.gif").toFile();
        ImageIO.write(gif, "gif", file);

        PixelGrabber grabber = grab(converter.to8bit(file.getPath()), false);
        assertEquals(3, grabber.getWidth());
        assertEquals(2, grabber.getHeight());
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 0}, (byte[]) grabber.getPixels());
        assertEquals(0xFFFF0000, grabber.getColorModel().getRGB(1));
    }
}
