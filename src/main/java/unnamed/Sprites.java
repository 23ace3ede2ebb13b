/*
 * Lays out, paints and scrolls a text node kept in a shared short array at offset i. The font,
 * label, wrapped lines and box sprite set live in ComponentManager's item table, and the node
 * keeps only their handles. measure wraps the label and sizes the node, and paint draws the lines
 * in view. processKey and moveFocus change the first line in view, and drawSprite with tile paints
 * the framed panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text node (type 3). Beyond the common fields: +25 label item (or -1 for the text row at +26),
 * +27 font item, +28 alignment (Graphics anchor bits: 4 left, 8 right, else centred; 2 vertical
 * centre, 32 bottom, else top), +29 the wrapped lines item. A scrolling node (flag 16) keeps the
 * first shown line, the shown and the total line counts at +15, +16 and +17.
 */
public final class Sprites {
    private static final int PAD = 3;

    public static void init(short[] node, int i, int type, int opcode, int flags) {
        SpriteFields.initFields(node, i, type, opcode, flags);
        // -1 marks no item and no text row; getLabel reads the text row only when it is 0 or more.
        node[i + 25] = -1;
        node[i + 26] = -1;
        node[i + 27] = -1;
        node[i + 29] = -1;
    }

    public static void setFont(short[] node, int i, Font2 font) {
        node[i + 27] = ComponentManager.registerItem(font, node[i + 27]);
    }

    static Font2 getFont(short[] node, int i) {
        return (Font2) ComponentManager.getItem(node[i + 27]);
    }

    public static void setAlignment(short[] node, int i, int alignment) {
        node[i + 28] = (short) alignment;
    }

    /**
     * Sets lines that are shown as they are (the soft-key labels).
     */
    public static void setText(short[] node, int i, char[][] lines) {
        node[i + 29] = ComponentManager.registerItem(lines, node[i + 29]);
        node[i + 15] = 0;
        node[i + 16] = (short) lines.length;
        node[i + 17] = (short) lines.length;
    }

    public static void setLabel(short[] node, int i, char[] label) {
        node[i + 25] = ComponentManager.registerItem(label, node[i + 25]);
    }

    public static char[] getLabel(short[] node, int i) {
        char[] label = (char[]) ComponentManager.getItem(node[i + 25]);
        if (label == null && node[i + 26] >= 0) {
            label = Cutscenes.text(node[i + 26]);
        }
        // An empty array stands in when there is neither a label nor a text row, so callers never
        // get null.
        return label == null ? new char[0] : label;
    }

    public static int measure(short[] node, int i, int width, int wide, int max) {
        Font2 font = getFont(node, i);
        char[][] lines = LangText.wrapText(font, getLabel(node, i), width - 4 * PAD);
        // The old first line is read before setText resets it to 0, so a scrolled node keeps its
        // place after it is measured again.
        int offset = node[i + 15];
        setText(node, i, lines);
        int lineHeight = font.getLineHeight();
        // Only a scrollable node that would grow past max is cut down. Example with max 50, line
        // height 10 and 8 lines: 86 > 50, so 4 lines show and the first line is at most 4. The
        // height is 46 unless wide is larger.
        if (SpriteFields.isScrollable(node, i) && lines.length * lineHeight + 2 * PAD > max) {
            node[i + 16] = (short) Math.max(1, (max - 2 * PAD) / lineHeight);
            node[i + 15] = (short) Math.min(offset, lines.length - node[i + 16]);
        }
        int height = Math.max(node[i + 16] * lineHeight + 2 * PAD, wide);
        SpriteFields.setSize(node, i, width, height);
        return height;
    }

    public static void paint(short[] node, int i, Graphics g, int w, int h) {
        SpriteFields.paintBackground(node, i, g, w, h);
        char[][] lines = (char[][]) ComponentManager.getItem(node[i + 29]);
        Font2 font = getFont(node, i);
        if (lines == null || font == null) {
            return;
        }
        int align = node[i + 28];
        int lineHeight = font.getLineHeight();
        int shown = Math.min(node[i + 16], lines.length - node[i + 15]);
        // Vertical start for 4 lines of height 10 in h 60: centred gives 10, bottom gives 60 - 3 -
        // 40 = 17, and top gives 3. x is 6 from the left, 6 from the right, or the middle.
        int y = (align & 2) != 0 ? (h - shown * lineHeight) / 2 : (align & 32) != 0 ? h - PAD - shown * lineHeight : PAD;
        int x = (align & 4) != 0 ? 2 * PAD : (align & 8) != 0 ? w - 2 * PAD : w / 2;
        int anchor = (align & 4) != 0 ? Graphics.LEFT : (align & 8) != 0 ? Graphics.RIGHT : Graphics.HCENTER;
        for (int l = 0; l < shown; l++) {
            char[] line = lines[node[i + 15] + l];
            if (line != null)
                font.drawChars(g, line, 0, line.length, x, y + l * lineHeight, anchor | Graphics.TOP);
        }
    }

    /**
     * Scrolls the lines: an odd key by that many pages, an even one by half that many lines.
     */
    public static boolean processKey(short[] node, int i, int key) {
        int offset = node[i + 15];
        int shown = node[i + 16];
        // Odd keys move by pages and even keys by lines. With 4 lines shown, key -1 moves back 4
        // lines and key 2 moves forward 1, and the result stays between 0 and the total minus the
        // lines shown.
        int delta = (key & 1) != 0 ? shown * key : key >> 1;
        int moved = Math.max(0, Math.min(offset + delta, node[i + 17] - shown));
        node[i + 15] = (short) moved;
        return moved != offset;
    }

    public static boolean moveFocus(short[] node, int i, int key) {
        // Keys 13 and 15 scroll a scrollable node one line back and one line forward. Only a key
        // that moved the node is taken here, with the titles refreshed; any other key goes to
        // handleEvent.
        if (SpriteFields.isScrollable(node, i) && (key == 13 || key == 15) && processKey(node, i, key == 15 ? 2 : -2)) {
            ComponentManager.updateTitles();
            return false;
        }
        return SpriteFields.handleEvent(node, i, key);
    }

    /**
     * Paints the container panel from the box sprite set at +23: corners 0..3, edges 4..7, fill 8.
     */
    public static void drawSprite(short[] node, int i, Graphics g, int w, int h) {
        SpriteSet set = (SpriteSet) ComponentManager.getItem(node[i + 23]);
        if (set == null) {
            return;
        }
        // The width of the left edge frame is used as the border for all four sides. The fill goes
        // down first, so the edges and corners paint over it.
        int e = set.getFrameWidth(6);
        tile(g, set, 8, e, e, w - 2 * e, h - 2 * e, 0, 0);
        tile(g, set, 4, e, 0, w - 2 * e, e, 0, 0);
        tile(g, set, 5, e, h - e, w - 2 * e, e, 0, e);
        tile(g, set, 6, 0, e, e, h - 2 * e, 0, 0);
        tile(g, set, 7, w - e, e, e, h - 2 * e, e, 0);
        set.paintFrame(g, 0, -1, 0, 0);
        set.paintFrame(g, 2, -1, w, 0);
        set.paintFrame(g, 1, -1, 0, h);
        set.paintFrame(g, 3, -1, w, h);
    }

    private static void tile(Graphics g, SpriteSet set, int frame, int x, int y, int w, int h, int dx, int dy) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect narrows the saved clip to the area, so the last row and column of tiles are cut
        // at its edge, and the old clip is put back afterwards.
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += set.getFrameHeight(frame)) {
            for (int tx = x; tx < x + w; tx += set.getFrameWidth(frame)) {
                set.paintFrame(g, frame, -1, tx + dx, ty + dy);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
