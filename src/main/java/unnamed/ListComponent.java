package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text entry node (type 25). (Skeleton; written in the menus issue.)
 */
public final class ListComponent {
    public static void onFocusChange(short[] node, int focus, int previous) {
    }

    public static void update(short[] node, int i) {
    }

    public static void reset(short[] node, int i) {
    }

    public static int measure(short[] node, int i, int width, int wide, int max) {
        return 0;
    }

    public static void paint(short[] node, int i, Graphics g, int w, int h) {
    }

    public static boolean moveFocus(short[] node, int i, int key) {
        return true;
    }
}
