/*
 * Each test opens a fresh viewer window with start and then works on the applet's fields directly.
 * paint draws the applet into an off-screen image, and count measures exact colours inside
 * rectangles of it to show what was drawn. choose and drag build the events a user would make, and
 * onEventThread runs them on the AWT event thread. close disposes every frame and restores English
 * as the default locale, so one test's window or locale does not reach the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the applet through RainbowsViewer, as a user does (under Xvfb where there is no display),
 * and drives it through its listeners and paint() on the event thread.
 */
public class RainbowsTest {

    /**
     * Colours are kept as packed ARGB ints, the form that BufferedImage.getRGB returns.
     */
    static final int GRAY = Color.gray.getRGB();
    static final int WHITE = Color.white.getRGB();
    static final int YELLOW = Color.yellow.getRGB();
    static final int SKY = 0xFF87CEEB;   // the colour of the placeholder background10.gif

    /**
     * The frame of the last start, kept so that the next start can tell its new window apart.
     */
    Frame frame;
    Rainbows applet;

    Rainbows start(String... argv) throws Exception {
        RainbowsViewer.main(argv);
        // Frame.getFrames lists frames created earlier too, so skipping undisplayable ones and the
        // previous frame leaves the one this call opened, even when a test calls start several
        // times.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && f != frame) {
                frame = f;
            }
        }
        // The viewer adds only the applet to the frame.
        applet = (Rainbows) frame.getComponent(0);
        return applet;
    }

    @AfterEach
    public void close() {
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
        Locale.setDefault(Locale.ENGLISH);
    }

    static void onEventThread(Runnable body) throws Exception {
        // invokeAndWait rethrows a failure in the body wrapped in an InvocationTargetException, so
        // a failing assert still fails the test.
        EventQueue.invokeAndWait(body);
    }

    BufferedImage paint() {
        // 385 is the y of the checkbox panel, so the image covers only the drawing area above the
        // controls.
        BufferedImage screen = new BufferedImage(600, 385, BufferedImage.TYPE_INT_ARGB);
        Graphics g = screen.getGraphics();
        applet.paint(g);
        g.dispose();
        return screen;
    }

    /**
     * Counts exact matches in the half-open box [x0, x1) by [y0, y1); blended edge pixels are not
     * counted.
     */
    static int count(BufferedImage img, int rgb, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (img.getRGB(x, y) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    static int count(BufferedImage img, int rgb) {
        return count(img, rgb, 0, 0, img.getWidth(), img.getHeight());
    }

    static void choose(Checkbox box, boolean state) {
        // setState alone notifies no listener, so the ItemEvent is dispatched by hand.
        box.setState(state);
        box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
                                        state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    void drag(int x, int y) {
        // Only a drag with button 1 held is sent, with no press before it.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_DRAGGED, 0,
                                            MouseEvent.BUTTON1_DOWN_MASK, x, y, 0, false));
    }

    @Test
    public void startsInEnglishOrSpanish() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output of init is captured; the finally restores System.out even if start throws.
        System.setOut(new PrintStream(printed, true));
        try {
            start("locale=en");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("####  lang = en"));
        assertTrue(printed.toString().contains("####  Rainbows applet v1.2"));
        assertEquals("Rainbows", frame.getTitle());
        assertEquals(600, applet.getWidth());
        assertEquals(450, applet.getHeight());
        assertEquals(385, applet.primaryCB.getParent().getY());
        assertEquals("Primary", applet.primaryCB.getLabel());
        assertEquals("Rain Curtain Mode", applet.boundaryMode.getLabel());
        assertTrue(applet.boundaryMode.getState());
        // SKY at (10, 10) shows that the background image was read and drawn.
        onEventThread(() -> assertEquals(SKY, paint().getRGB(10, 10)));

        start("locale=es");
        assertEquals("Primario", applet.primaryCB.getLabel());
        assertEquals("Secundario", applet.secondaryCB.getLabel());
        assertEquals("Multi-gotas", applet.multidropMode.getLabel());
        assertEquals("Uni-gota", applet.bigdropMode.getLabel());

        // With no locale argument the labels follow the default locale.
        Locale.setDefault(new Locale("es"));
        start();
        assertEquals("Modo cortina de lluvia", applet.boundaryMode.getLabel());

        // The viewer's closing listener must stop the applet and dispose the frame.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(frame.isDisplayable());
    }

    @Test
    public void bowsExcludeEachOtherAndDropModesKeepOne() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            // In rain-curtain mode, choosing one bow clears the other; in single-drop mode,
            // clearing one bow sets the other, so a bow is always chosen there.
            choose(applet.secondaryCB, true);
            choose(applet.primaryCB, true);
            assertFalse(applet.secondaryCB.getState());
            choose(applet.primaryCB, false);   // rain-curtain mode may have neither
            assertFalse(applet.secondaryCB.getState());

            choose(applet.bigdropMode, true);
            assertTrue(applet.primaryCB.getState());
            choose(applet.primaryCB, false);
            assertTrue(applet.secondaryCB.getState());
            choose(applet.secondaryCB, false);
            assertTrue(applet.primaryCB.getState());
        });
    }

    @Test
    public void rainCurtainDrawsRaysWithABowAndTheBandWhereThePersonStands() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            // A solid red band replaces the first rainbow, so red pixels mark exactly where that
            // band is drawn.
            BufferedImage band = new BufferedImage(240, 250, BufferedImage.TYPE_INT_RGB);
            Graphics g = band.getGraphics();
            g.setColor(Color.red);
            g.fillRect(0, 0, 240, 250);
            g.dispose();
            applet.rainbows[0] = band;

            // With no bow chosen, no white ray is drawn.
            assertEquals(0, count(paint(), WHITE));

            choose(applet.primaryCB, true);
            BufferedImage lit = paint();
            // the boundary ray from (180, 250) toward the sun at (600, 105)
            assertTrue(count(lit, WHITE, 300, 100, 600, 230) > 200);
            assertTrue(count(lit, Color.red.getRGB(), 29, 0, 204, 160) > 1000);

            applet.personPosition = 580;   // beyond the lit band
            assertEquals(0, count(paint(), Color.red.getRGB()));
        });
    }

    @Test
    public void singleDropTurnsWithTheSun() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            choose(applet.bigdropMode, true);
            BufferedImage primary = paint();
            // The box 150..210 by 260..320 holds the drop, and a point 25 left of x 180 on row 290
            // is gray.
            assertTrue(count(primary, GRAY, 150, 260, 210, 320) > 1500);
            assertEquals(GRAY, primary.getRGB(180 - 25, 290));
            assertTrue(count(primary, WHITE, 300, 0, 600, 230) > 200);   // the line to the sun

            drag(400, 100);
            BufferedImage turned = paint();
            // Moving the sun, and then switching to the secondary bow, must each change the white
            // ray pixels inside the drop's box.
            assertNotEquals(count(primary, WHITE, 150, 260, 210, 320), count(turned, WHITE, 150, 260, 210, 320));

            choose(applet.secondaryCB, true);
            assertNotEquals(count(turned, WHITE, 150, 260, 210, 320), count(paint(), WHITE, 150, 260, 210, 320));
        });
    }

    @Test
    public void multidropDrawsElevenDropsAndRaysFromThePickedOnes() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            choose(applet.multidropMode, true);
            paint();
            // numDrops is read after a paint.
            assertEquals(11, applet.numDrops);

            // Bottom, top, then middle: each drag picks a new drop rather than keeping the first.
            drag(175, 345);
            assertEquals(9, applet.dropIndex);
            drag(175, 251);
            assertEquals(1, applet.dropIndex);
            drag(175, 300);
            assertEquals(6, applet.dropIndex);

            applet.doHints = false;   // the hint is written across the drops
            BufferedImage img = paint();
            // Drops lie 9 pixels apart from y 250, and column 178 is gray in all eleven.
            for (int j = 0; j < 11; j++) {
                assertEquals(GRAY, img.getRGB(178, 250 + 9 * j));
            }
            // the primary's colours leave drops 5, 6 and 7 (red, green, purple)
            assertEquals(applet.lightRed.getRGB(), img.getRGB(179, 250 + 9 * 5));
            assertEquals(applet.lightGreen.getRGB(), img.getRGB(179, 250 + 9 * 6));
            assertEquals(applet.lightPurple.getRGB(), img.getRGB(179, 250 + 9 * 7));
            assertEquals(GRAY, img.getRGB(179, 250 + 9 * 8));
        });
    }

    @Test
    public void sunMovesAlongTheRayToTheTopOrRightEdge() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            // From (180, 290) to (400, 100), dx is 220 and dy is -190, so y reaches 0 after 290 *
            // 220 / 190 ≈ 335.8, giving x ≈ 516; sunX and sunY sit 25 left of and above that
            // point.
            drag(400, 100);   // the line through (180, 290) meets y = 0 at x 516
            assertTrue(applet.sunOnTop);
            assertEquals(516 - 25, applet.sunX);
            assertEquals(0, applet.sunY);

            // x 600 lies 420 past 180, and a slope of -40/320 lowers y by 52.5 to 237.5, which
            // rounds to 238; on the right edge sunX is 550.
            drag(500, 250);   // and x = 600 at y 237.5
            assertFalse(applet.sunOnTop);
            assertEquals(550, applet.sunX);
            assertEquals(238 - 25, applet.sunY);

            drag(310, 300);   // a line going down crosses the top edge far to the left
            // The sun keeps its last place.
            assertEquals(550, applet.sunX);
            assertEquals(238 - 25, applet.sunY);
        });
    }

    @Test
    public void personFollowsOnTheStreetAndLetsGoOutside() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            paint();
            // sf is read after a first paint so that the later paint can be shown to recompute it.
            float sf = applet.sf;
            drag(310, 310);   // too high to grab
            // 300 is the starting position.
            assertEquals(300, applet.personPosition);

            // A drag at y 330 grabs the person and the next drag moves them to x 400; the drag to
            // x 595 lets go, leaving 400.
            drag(310, 330);
            drag(400, 330);
            assertEquals(400, applet.personPosition);
            drag(595, 330);
            assertEquals(400, applet.personPosition);
            assertFalse(applet.isMovingPerson);

            paint();
            // With the person at 400, the next paint sets sf to 130 / 215.
            assertEquals(130 / 215.0f, applet.sf, 0.001f);
            assertNotEquals(sf, applet.sf);
        });
    }

    @Test
    public void hintsStopAfterTheirCountOfPaints() throws Exception {
        start("locale=en");
        onEventThread(() -> {
            int left = applet.hintCountdown;   // the window's own paints have counted down from 30
            for (int i = 0; i < left; i++) {
                // Each remaining paint shows the yellow hint in the lower right; after one more
                // paint, none is left anywhere.
                assertTrue(count(paint(), YELLOW, 300, 300, 600, 330) > 0);
            }
            paint();
            assertEquals(0, count(paint(), YELLOW));

            choose(applet.multidropMode, true);
            // The multidrop hint, lower left, lasts eight paints counted from zero.
            for (int i = 0; i < 8; i++) {
                assertTrue(count(paint(), YELLOW, 30, 300, 300, 330) > 0);
            }
            paint();
            assertEquals(0, count(paint(), YELLOW));

            choose(applet.boundaryMode, true);
            choose(applet.multidropMode, true);   // only the first time
            assertEquals(0, count(paint(), YELLOW));
        });
    }
}
