package unnamed;

/**
 * Screen size and the two soft-key labels shown by ComponentManager.
 */
public abstract class Screen extends AudioPlayerPool {
    public int width;
    public int height;
    public char[] leftSoftKey;
    public char[] rightSoftKey;
    public char[] labelCache;

    public final void onInit() {
        width = getWidth();
        height = getHeight();
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }
}
