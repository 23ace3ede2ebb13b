/*
 * Draws the end caps of a progress bar and the tiled track of a scroll bar from menu sprite
 * frames, taking the bar length from entry 6 of a short array at the given offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ProgressBarBase extends ScriptScreen
{    
    public final void paintProgress(final short[] e, final int eoff, final Graphics gc, final int min, final int progress, final int max, final boolean forceScroll)
    {
            int x = e[eoff + 6];
            if (ScriptScreen.isOpcode79(e[eoff + 1]))
                    x += 2 * this.getMenuSprites().getFrameHeight(6);

            // Scales the shown window onto length x: with x = 100, min 20, progress 50 and max
            // 200, start is 10 and end 35, so both caps are drawn; a zero max throws.
            final int start = (min * x) / max;
            final int end = ((min + progress) * x) / max;
            if (start != 0 || forceScroll) {
                    this.getMenuSprites().paintFrame(gc, 6, -1, 0, 0);
            }

            if (end != x || forceScroll) {
                    this.getMenuSprites().paintFrame(gc, 7, -1, 0, x);
            }
    }
    
    public final void paintScrollBar(final short[] data, final int dataOff, final Graphics graphics)
    {
            final short centerX = (short) data[dataOff + 6];
            final int frameWidth = this.getMenuSprites().getFrameWidth(7);
            final int capHalf = this.getMenuSprites().getFrameHeight(6) / 2;
            final int track = centerX - (capHalf << 1);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Clips to the track between the caps, so frame 12 tiles, starting below frame 13's
            // height, cannot spill past the bottom cap; the earlier clip is restored at the end.
            graphics.setClip(-frameWidth, capHalf, frameWidth << 1, track);

            for (int offset = this.getMenuSprites().getFrameHeight(13); offset < track; offset += this.getMenuSprites().getFrameHeight(12)) {
                    this.getMenuSprites().paintFrame(graphics, 12, -1, 0, capHalf + offset);
            }

            this.getMenuSprites().paintFrame(graphics, 13, -1, 0, capHalf);
            this.getMenuSprites().paintFrame(graphics, 14, -1, 0, capHalf + track);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
}
