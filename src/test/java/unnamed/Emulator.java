package unnamed;

import java.awt.GraphicsEnvironment;

import javax.microedition.lcdui.Image;

/**
 * Test harness: starts the real MIDlet in MicroEmulator's headless host (RMS in memory, the
 * MIDlet on the system class loader so tests see its statics) and presses keys on its canvas.
 * One emulator per JVM: surefire forks a JVM per test class.
 */
public final class Emulator {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int CLEAR = -8;

    private static GameCanvasScreen screen;

    private Emulator() {
    }

    /** Starts the MIDlet with the given JAD (under src/main/jad) and returns its canvas. */
    public static GameCanvasScreen start(String jad) throws Exception {
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            final String[] args = {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                    "src/main/jad/" + jad, "unnamed.AppHolder"};
            Thread host = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(args);
                }
            };
            host.setDaemon(true);
            host.start();
            screen = (GameCanvasScreen) waitFor(new Condition() {
                public Object get() {
                    return GameCanvasScreen.instance;
                }
            }, 20000);
        }
        return screen;
    }

    /** Starts the MIDlet, answers no to the music question and waits for the menu. */
    public static GameCanvasScreen startToMenu(String jad) throws Exception {
        start(jad);
        waitForState(14);
        press(SOFT_RIGHT);
        waitForState(4);
        return screen;
    }

    public interface Condition {
        /** Returns null (or Boolean.FALSE) while the condition does not hold. */
        Object get();
    }

    /** Polls every 20 ms until the condition holds; fails after timeout ms. */
    public static Object waitFor(Condition condition, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            Object value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void waitForState(final int state) throws InterruptedException {
        waitFor(new Condition() {
            public Object get() {
                return Boolean.valueOf(screen.peekState() == state);
            }
        }, 20000);
    }

    /** Presses and releases a key (a MIDP key code), letting the game see each edge. */
    public static void press(int keyCode) throws InterruptedException {
        screen.keyPressed(keyCode);
        Thread.sleep(120);
        screen.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Types '#' and the digits of a code. */
    public static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Paints the current screen into an image, as the emulator would. */
    public static int[] snapshot() {
        Image image = Image.createImage(screen.width, screen.height);
        screen.paintState(image.getGraphics());
        int[] pixels = new int[screen.width * screen.height];
        image.getRGB(pixels, 0, screen.width, 0, 0, screen.width, screen.height);
        return pixels;
    }
}
