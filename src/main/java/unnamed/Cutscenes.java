package unnamed;

/**
 * Menu graphs. (Skeleton; written in the menus issue.)
 */
public final class Cutscenes {
    public static short[][] data;
    public static int baseId;

    public static void load(String path) {
    }

    public static void play(String path) {
    }

    public static void reset() {
    }

    public static void unload() {
    }
}
