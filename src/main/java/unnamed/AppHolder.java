package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. hidden is set by the canvas's hideNotify and cleared when the application starts
 * again.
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
            Display.getDisplay(this).setCurrent(screen);
        }
    }

    protected void pauseApp() {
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
