package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text entry node (type 25, a text node that also takes keys): the label is the text typed so
 * far. Digit keys type by multi-tap (pressing the same key again within a second cycles its
 * letters), key 17 (clear) deletes the last letter. +15 holds the last key, +16 the letter index
 * on it and +17 the frames since it was pressed.
 */
public final class ListComponent {
    private static final String[] KEYS = {" 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    private static final int MAX_LENGTH = 10;
    private static final int TAP_FRAMES = 20;

    public static void onFocusChange(short[] node, int focus, int previous) {
        if (previous != -1 && node[previous] == 25) {
            reset(node, previous);
        }
    }

    public static void update(short[] node, int i) {
        if (node[i + 17] < TAP_FRAMES) {
            node[i + 17]++;
        }
    }

    public static void reset(short[] node, int i) {
        node[i + 15] = -1;
        node[i + 16] = 0;
        node[i + 17] = TAP_FRAMES;
    }

    public static int measure(short[] node, int i, int width, int wide, int max) {
        int height = Math.max(wide, Sprites.getFont(node, i).getHeight() + 12);
        SpriteFields.setSize(node, i, width, height);
        return height;
    }

    public static void paint(short[] node, int i, Graphics g, int w, int h) {
        Font2 font = Sprites.getFont(node, i);
        char[] text = Sprites.getLabel(node, i);
        g.setColor(0xFFFFFF);
        g.fillRect(8, 2, w - 16, h - 4);
        g.setColor(0x202020);
        g.drawRect(8, 2, w - 17, h - 5);
        int x = (w - font.charsWidth(text, 0, text.length)) / 2;
        int y = (h - font.getHeight()) / 2;
        font.drawChars(g, text, 0, text.length, x, y, Graphics.TOP | Graphics.LEFT);
        // The cursor blinks after the text while no letter waits for another tap.
        if (node[i + 17] >= TAP_FRAMES && System.currentTimeMillis() % 1000 < 500) {
            g.fillRect(x + font.charsWidth(text, 0, text.length) + 1, y, 2, font.getHeight());
        }
    }

    public static boolean moveFocus(short[] node, int i, int key) {
        char[] text = Sprites.getLabel(node, i);
        int length = text.length;
        if (key >= 0 && key <= 9) {
            String letters = KEYS[key];
            if (node[i + 15] == key && node[i + 17] < TAP_FRAMES && length > 0) {
                node[i + 16] = (short) ((node[i + 16] + 1) % letters.length());
                length--;
            } else if (length < MAX_LENGTH) {
                node[i + 16] = 0;
            } else {
                return false;
            }
            char[] typed = new char[length + 1];
            System.arraycopy(text, 0, typed, 0, length);
            typed[length] = letters.charAt(node[i + 16]);
            Sprites.setLabel(node, i, typed);
            node[i + 15] = (short) key;
            node[i + 17] = 0;
            return false;
        }
        if (key == 17) {
            if (length > 0) {
                char[] typed = new char[length - 1];
                System.arraycopy(text, 0, typed, 0, length - 1);
                Sprites.setLabel(node, i, typed);
            }
            reset(node, i);
            return false;
        }
        return true;
    }
}
