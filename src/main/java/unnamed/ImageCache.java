package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Image node (type 4). (Skeleton; written in the menus issue.)
 */
public final class ImageCache {
    public static void init(short[] node, int i, int type, int opcode, int flags) {
        SpriteFields.initFields(node, i, type, opcode, flags);
    }

    public static void setImage(short[] node, int i, ImageHolder holder) {
    }

    public static ImageHolder getImage(short[] node, int i) {
        return null;
    }

    public static void paint(short[] node, int i, Graphics g, int w, int h) {
    }
}
