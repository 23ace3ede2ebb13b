/*
 * Measures and draws text in one MIDP font and colour. When glyphRenderer is set, each GLYPHS
 * character is cut out of the text and drawn by that renderer instead. charsWidth and drawChars
 * walk the text the same way: runs of plain characters go to the Font, and each glyph's width
 * comes from drawGlyph. Because both use the same walk, a measured width matches what is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a MIDP system font and one colour. The style packs Font bits: face (0, 32, 64), style
 * (1 bold, 2 italic, 4 underlined) and size (0 medium, 8 small, 16 large). The soft-key glyphs
 * of GLYPHS are drawn by glyphRenderer when one is set.
 */
public final class Font2 implements Renderable {
    public static final String GLYPHS = "\u2564\u2565\u2566\u2563\u2190\u2567\u2193\u2560\u2191";
    public static GameCanvasScreen glyphRenderer;

    private final Font font;
    private final int colour;

    public Font2(int style, int colour) {
        // The masks split style into its face bits (96), style bits (7) and size bits (24); style
        // 9, for example, gives face 0, bold, small.
        this.font = Font.getFont(style & 96, style & 7, style & 24);
        this.colour = colour;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int getLineHeight() {
        return font.getHeight();
    }

    public int charsWidth(char[] text, int offset, int length) {
        int width = 0;
        int start = offset;
        for (int i = offset; i < offset + length; i++) {
            if (glyphRenderer != null && GLYPHS.indexOf(text[i]) != -1) {
                // With a null Graphics, drawGlyph is only asked for the glyph's width; the run
                // before the glyph is measured by the font, and start moves past the glyph.
                width += font.charsWidth(text, start, i - start) + glyphRenderer.drawGlyph(null, text[i], 0, 0);
                start = i + 1;
            }
        }
        // Adds the run after the last glyph, or the whole text when no glyph was found.
        return width + font.charsWidth(text, start, offset + length - start);
    }

    public int textWidth(char[] text, int offset, int length) {
        return charsWidth(text, offset, length);
    }

    public int stringWidth(String text, int offset, int length) {
        return charsWidth(text.toCharArray(), offset, length);
    }

    public void drawString(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        drawChars(g, text, offset, length, x, y, anchor);
    }

    /**
     * Anchor 0 means TOP | LEFT; a horizontal anchor without a vertical one is drawn from the top.
     */
    public void drawChars(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        // For example, a width of 60 with HCENTER at x 100 starts drawing at 70.
        int width = charsWidth(text, offset, length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            // BOTTOM lifts the text by the full font height, so its bottom edge sits on y.
            y -= font.getHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
        }
        g.setFont(font);
        g.setColor(colour);
        int start = offset;
        for (int i = offset; i < offset + length; i++) {
            if (glyphRenderer != null && GLYPHS.indexOf(text[i]) != -1) {
                // Draws the plain run since the previous glyph, then moves x past that run and
                // past the width drawGlyph returns.
                g.drawChars(text, start, i - start, x, y, Graphics.TOP | Graphics.LEFT);
                x += font.charsWidth(text, start, i - start);
                x += glyphRenderer.drawGlyph(g, text[i], x, y);
                start = i + 1;
            }
        }
        g.drawChars(text, start, offset + length - start, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
