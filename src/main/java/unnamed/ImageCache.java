/*
 * Sets up and paints image nodes in a short[] node array. init fills the shared fields and leaves
 * the item slot at -1. setImage registers an ImageHolder in that slot, and paint draws the
 * background, then the holder's image centred in w by h.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Image node (type 4, 27 shorts): +25 holds the item of its ImageHolder, drawn centred.
 */
public final class ImageCache {
    public static void init(short[] node, int i, int type, int opcode, int flags) {
        SpriteFields.initFields(node, i, type, opcode, flags);
        node[i + 25] = -1;
    }

    public static void setImage(short[] node, int i, ImageHolder holder) {
        node[i + 25] = ComponentManager.registerItem(holder, node[i + 25]);
    }

    public static ImageHolder getImage(short[] node, int i) {
        return (ImageHolder) ComponentManager.getItem(node[i + 25]);
    }

    public static void paint(short[] node, int i, Graphics g, int w, int h) {
        SpriteFields.paintBackground(node, i, g, w, h);
        ImageHolder holder = getImage(node, i);
        // Nothing is drawn until both a holder and its image are set.
        if (holder != null && holder.image != null) {
            g.drawImage(holder.image, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
