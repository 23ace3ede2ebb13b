package unnamed;

/**
 * Sound table (path and MIME type per sound id), the music and effect ids, and the two text
 * colours the fonts are drawn in.
 */
public final class GameData {
    public static final String[][] soundFiles = new String[22][2];
    /** The last id, the splash tune, is loaded apart. */
    public static final int[] musicIds = {0, 1, 2, 3, 14, 15, 16, 22};
    public static final int[] effectIds = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 17, 18, 19, 20, 21};
    public static final int fontSheet = 0x202020;
    public static final int altFontSheet = 0xFFFFFF;
}
