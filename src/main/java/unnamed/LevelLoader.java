/*
 * Reads the level table and each level's grid from /levels.txt, then splits one level's grid into
 * rows. readTable puts the first eight numbers of each line into a 46-by-8 table and stores the
 * last word past them in grids. prepare forces that read through BaseCanvas.getLevelData, so it
 * has to run before loadLevel reads grids.
 */
package unnamed;

import java.io.InputStream;

/**
 * Level data: /levels.txt holds one line a level, numbers separated by spaces and the grid last
 * (tools/make_levels.py writes it and says what each column means).
 */
public final class LevelLoader {
    static String[] grids = new String[46];
    /** The rows of the loaded level's grid. */
    static String[] rows;

    public static void prepare() {
        BaseCanvas.getLevelData(0, 0);
    }

    public static void loadLevel(int level) {
        // Rows are split at '/'; the appended slash ends the last row, so "ab/cd" gives the two
        // rows "ab" and "cd".
        String grid = grids[level] + "/";
        int count = 0;
        for (int i = 0; i < grid.length(); i++) {
            if (grid.charAt(i) == '/') {
                count++;
            }
        }
        rows = new String[count];
        for (int i = 0, pos = 0; i < count; i++) {
            int end = grid.indexOf('/', pos);
            rows[i] = grid.substring(pos, end);
            pos = end + 1;
        }
    }

    static int[][] readTable(String path) {
        int[][] table = new int[46][8];
        try {
            InputStream in = ResourceLoader.openResource(path);
            StringBuffer text = new StringBuffer();
            for (int c; (c = in.read()) != -1; ) {
                text.append((char) c);
            }
            in.close();
            int line = 0, column = 0;
            StringBuffer word = new StringBuffer();
            for (int i = 0; i <= text.length() && line < table.length; i++) {
                // Past the end, one newline is fed in so the final word is stored; any character
                // at or below a space ends a word.
                char c = i < text.length() ? text.charAt(i) : '\n';
                if (c > ' ') {
                    word.append(c);
                    continue;
                }
                if (word.length() > 0) {
                    if (column < 8) {
                        table[line][column++] = Integer.parseInt(word.toString());
                    } else {
                        grids[line] = word.toString();
                    }
                    word.setLength(0);
                }
                if (c == '\n') {
                    // Reading stops after 46 lines, the size of the table.
                    line++;
                    column = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }
}
