package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. hidden is set by the canvas's hideNotify and cleared by its showNotify and when the
 * application starts again. Pausing the application holds the canvas's loop as hiding it does, and
 * starting it again shows it; setting the current canvas again would have the host show it and
 * then hide it.
 */
public final class AppHolder extends MIDlet {
    public static AppHolder midlet;
    public static boolean hidden;
    private GameCanvasScreen screen;

    public AppHolder() {
        midlet = this;
    }

    protected void startApp() {
        hidden = false;
        if (screen == null) {
            screen = new GameCanvasScreen();
            Display.getDisplay(this).setCurrent(screen);
            screen.start();
        } else {
            screen.showNotify();
        }
    }

    protected void pauseApp() {
        if (screen != null) {
            screen.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.stop();
        }
    }

    public static void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
