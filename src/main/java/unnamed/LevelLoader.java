package unnamed;

/**
 * Level data. (Skeleton; written in the play issue.)
 */
public final class LevelLoader {
    public static void prepare() {
    }

    public static void loadLevel(int level) {
    }

    static int[][] readTable(String path) {
        return new int[46][8];
    }
}
