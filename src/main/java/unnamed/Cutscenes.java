package unnamed;

import java.io.DataInputStream;

/**
 * Menu graphs: one node tree a resource id, read from a .twe file written by tools/make_menus.py
 * (short tree count, then a short id, a short length and the shorts of each tree). The menu graph
 * stays loaded between loads, so ComponentManager can always read data.
 */
public final class Cutscenes {
    public static short[][] data;
    public static int baseId;
    private static String menuPath;

    static {
        loadMenuGraph("/MainMenuGraph.twe");
    }

    public static void load(String path) {
        try {
            DataInputStream in = ResourceLoader.openResource(path);
            try {
                int count = in.readShort();
                short[][] trees = new short[count][];
                int[] ids = new int[count];
                int low = Integer.MAX_VALUE;
                int high = Integer.MIN_VALUE;
                for (int t = 0; t < count; t++) {
                    ids[t] = in.readShort();
                    trees[t] = new short[in.readShort()];
                    for (int j = 0; j < trees[t].length; j++) {
                        trees[t][j] = in.readShort();
                    }
                    low = Math.min(low, ids[t]);
                    high = Math.max(high, ids[t]);
                }
                data = new short[high - low + 1][];
                baseId = low;
                for (int t = 0; t < count; t++) {
                    data[ids[t] - low] = trees[t];
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes path the menu graph that reset returns to, and loads it.
     */
    public static void loadMenuGraph(String path) {
        menuPath = path;
        load(path);
    }

    /**
     * Reloads the menu graph, dropping what earlier loads changed in its trees, the labels of the
     * previous language and a graph loaded for play (the pause menu).
     */
    public static void reset() {
        load(menuPath);
    }

    /**
     * Text of a texts.tsv row: rows below 88 are table 0, below 120 table 1, the rest table 2.
     */
    static char[] text(int row) {
        return LangText.getText(row < 88 ? row : (row < 120 ? 65536 : 131072) + row);
    }

    /**
     * Turns soft-key labels stored as -1000 - row into label items, once the text tables of the
     * current language are loaded.
     */
    static void relabel(short[] node, int i) {
        for (int slot = 18; slot <= 20; slot += 2) {
            if (node[i + slot] <= -1000) {
                node[i + slot] = ComponentManager.registerItem(text(-1000 - node[i + slot]), (short) -1);
            }
        }
    }
}
