package unnamed;

/**
 * Screen size and the two soft-key labels shown by ComponentManager. screenWidth and screenHeight
 * take the canvas size when the screen is built, before the classes above read them.
 */
public abstract class Screen extends AudioPlayerPool {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public int width;
    public int height;
    public char[] leftSoftKey;
    public char[] rightSoftKey;
    public char[] labelCache;

    protected Screen() {
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public final void onInit() {
        width = getWidth();
        height = getHeight();
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }
}
