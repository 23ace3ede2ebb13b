/*
 * Draws arrays of char lines with a Font2, moving y so the block sits on the requested vertical
 * anchor and returning the block height. drawScrollingLines also handles lines wider than the
 * screen, either sliding them back and forth by a static offset kept across calls or cutting them
 * off and appending text 36.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    /**
     * Shared by every line and every call, so all overflowing lines scroll by one common offset,
     * and any line that fits resets it.
     */
    private static int scrollOffset = 0;
    private static boolean scrollForward = true;
    
    public static int drawLines (final Graphics gc, final char[][] text, int min, int max, final Font2 f, int x, int y, final int lineSpacing, int align)
    {
            if (max > text.length)
                    max = text.length;

            // Splits the anchor into horizontal bits, kept for drawing, and a vertical part used
            // once to move y to the top of the block.
            final int haligns = align & ~(Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM);
            align = align & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM);
            final int textHeight = f.getHeight() + lineSpacing;
            // Spacing counts only between lines: 3 lines of a 12-high font with spacing 2 give 3 *
            // 14 - 2 = 40, so VCENTER moves y up 20 and BOTTOM up 40.
            final int totalHeight = (max - min) * textHeight - lineSpacing;
            if (align == Graphics.BOTTOM)
                    y -= totalHeight;
            else if (align == Graphics.VCENTER)
                    y -= totalHeight / 2;

            for (int i = min; i < max; ++i)
            {
                    // Drawn with TOP, since y already points at the top of this line.
                    f.drawChars(gc, text[i], 0, text[i].length, x, y, haligns | Graphics.TOP);
                    y += textHeight;
            }

            return totalHeight;
    }

    public static int drawScrollingLines (final Graphics graphics, final char[][] lines, int min, int max, final Font2 font2, int x, int y, final int lineSpacing, int flags, final boolean drawScrollBar)
    {
            if (max > lines.length)
                    max = lines.length;

            int haligns = flags & ~(Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM);
            flags = flags & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM);
            final int lineHeight = font2.getHeight() + lineSpacing;
            final int totalHeight = (max - min) * lineHeight - lineSpacing;
            if (flags == Graphics.BOTTOM)
                    y -= totalHeight;
            else if (flags == Graphics.VCENTER)
                    y -= totalHeight / 2;

            for (int i = min; i < max; ++i)
            {
                    final int length = lines[i].length;
                    final int lineWidth = font2.charsWidth(lines[i], 0, length);
                    final int textWidth = lineWidth >> 1;
                    // Equals the screen width.
                    final int maxWidth = GameCanvasScreen.screenWidth * 100 / 100;
                    final int halfWidth = maxWidth >> 1;

                    if (drawScrollBar)
                    {
                            // A line that fits resets the shared offset and direction.
                            if (lineWidth <= maxWidth)
                            {
                                    TextRenderer.scrollOffset = 0;
                                    TextRenderer.scrollForward = true;
                            }

                            final int checkX = graphics.getClipX();
                            final int checkY = graphics.getClipY();
                            final int checkW = graphics.getClipWidth();
                            final int checkH = graphics.getClipHeight();
                            int drawX;
                            if ((haligns & Graphics.HCENTER) > 0)
                            {
                                    drawX = x - TextRenderer.scrollOffset;
                                    // move the line back and forth while it does not fit
                                    if (drawX + textWidth >= x + halfWidth && TextRenderer.scrollForward)
                                    {
                                            // Moving forward, the offset grows by one per call,
                                            // shifting the line left until its right edge, drawX
                                            // plus half its width, is inside the right bound; then
                                            // it turns and shrinks until the left edge is inside.
                                            TextRenderer.scrollOffset++;
                                            drawX = x - TextRenderer.scrollOffset;
                                            if (drawX + textWidth < x + halfWidth)
                                                    TextRenderer.scrollForward = false;
                                    }
                                    else if (drawX - textWidth <= x - halfWidth && !TextRenderer.scrollForward)
                                    {
                                            TextRenderer.scrollOffset--;
                                            drawX = x - TextRenderer.scrollOffset;
                                            if (drawX - textWidth > x - halfWidth)
                                                    TextRenderer.scrollForward = true;
                                    }

                                    // Clips to a screen-wide band centred on x; the previous clip
                                    // is restored after drawing.
                                    graphics.setClip(x - halfWidth, y, maxWidth, checkH);
                            }
                            else
                            {
                                    // Lines not centred use the offset as it stands; only centred
                                    // lines advance it.
                                    drawX = x - TextRenderer.scrollOffset;
                                    graphics.setClip(x, y, maxWidth, checkH);
                            }

                            font2.drawChars(graphics, lines[i], 0, length, drawX, y, haligns | Graphics.TOP);
                            graphics.setClip(checkX, checkY, checkW, checkH);
                    }
                    else if (lineWidth > maxWidth)
                    {
                            final int clipX = graphics.getClipX();
                            final int clipY = graphics.getClipY();
                            final int clipWidth = graphics.getClipWidth();
                            final int clipHeight = graphics.getClipHeight();
                            final char[] text = LangText.getText(36);
                            final int width = font2.charsWidth(text, 0, text.length);
                            int suffixX, textX;
                            if ((haligns & Graphics.HCENTER) > 0)
                            {
                                    // Example: screen 240, x 120, a 300-wide line, a 12-wide
                                    // suffix: textX = 150 puts the line's left edge at 0, the clip
                                    // ends at 228, and the suffix centred at 234 covers 228 to
                                    // 240.
                                    textX = x - halfWidth + (lineWidth >> 1);
                                    suffixX = x + halfWidth - (width >> 1);
                                    graphics.setClip(x - halfWidth, y, maxWidth - width, clipHeight);
                            }
                            else
                            {
                                    textX = x;
                                    suffixX = x + maxWidth - width;
                                    graphics.setClip(x, y, maxWidth, clipHeight);
                            }

                            font2.drawChars(graphics, lines[i], 0, length, textX, y, haligns | Graphics.TOP);
                            // The clip is restored before the suffix is drawn so the narrower clip
                            // does not cut it.
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            font2.drawChars(graphics, text, 0, text.length, suffixX, y, haligns | Graphics.TOP);
                    }
                    else
                    {
                            font2.drawChars(graphics, lines[i], 0, length, x, y, haligns | Graphics.TOP);
                    }

                    y += lineHeight;
            }

            return totalHeight;
    }
}
