package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text node (type 3). (Skeleton; written in the menus issue.)
 */
public final class Sprites {
    public static void init(short[] node, int i, int type, int opcode, int flags) {
        SpriteFields.initFields(node, i, type, opcode, flags);
    }

    public static void setFont(short[] node, int i, Font2 font) {
    }

    public static void setAlignment(short[] node, int i, int alignment) {
    }

    public static void setText(short[] node, int i, char[][] lines) {
    }

    public static void setLabel(short[] node, int i, char[] label) {
    }

    public static char[] getLabel(short[] node, int i) {
        return new char[0];
    }

    public static int measure(short[] node, int i, int width, int wide, int max) {
        return 0;
    }

    public static void paint(short[] node, int i, Graphics g, int w, int h) {
    }

    public static boolean processKey(short[] node, int i, int key) {
        return false;
    }

    public static boolean moveFocus(short[] node, int i, int key) {
        return true;
    }

    public static void drawSprite(short[] node, int i, Graphics g, int w, int h) {
    }
}
