package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Bottom of the screen chain: a full-screen canvas whose paint goes to the current state's
 * painter.
 */
public abstract class CanvasBase extends Canvas {

    protected CanvasBase() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics graphics) {
        paintState(graphics);
    }

    public abstract void paintState(Graphics graphics);
}
