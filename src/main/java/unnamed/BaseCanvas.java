package unnamed;

/**
 * The level table: one row of numbers per level, read from /levels.txt. Column 2 is the level
 * kind (0 land, 1 sea, 2 space), 5 the background sprite (28..30) and 6 its frame.
 */
public abstract class BaseCanvas extends PersistentCanvas {
    private static int[][] table;

    /**
     * unlockedLevels[0] is the number of campaign levels.
     */
    public static int[] unlockedLevels = {45};

    public static int getLevelData(int level, int column) {
        if (table == null) {
            table = LevelLoader.readTable("/levels.txt");
        }
        return table[level][column];
    }
}
