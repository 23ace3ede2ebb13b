/*
 * Queues on-screen messages in a fixed pool of ten slots and shows them one at a time, alongside a
 * short-lived floating "+value" label. enqueue wraps the text into the next slot and keeps the
 * pending slots ordered by type. update times, animates and steps the head message through
 * advance, and paintMessage draws whatever message is at the head. The queue, label and timers are
 * static, so every subclass instance shares one queue. resetQueue must run after viewport is set
 * and before the first enqueue, because it allocates the slots and derives the wrap width from the
 * viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DialogScreen
extends BaseScreen {
    /**
     * Visible area of the play field; its width sets wrapWidth and its horizontal span bounds the
     * floating label.
     */
    public static PlayField viewport;
    /**
     * True while the floating label from showValue is visible; update clears it after 1000 ms on
     * clock 3, and clearActive also clears it.
     */
    private static boolean active;
    private static char[] text;
    private static int textX;
    private static int textY;
    /**
     * head indexes the message on screen and count is one past the last queued one. Slots before
     * head are not reused until advance drains the queue and sets both back to 0.
     */
    private static MenuItem[] messages;
    private static int head;
    private static int count;
    /**
     * Indexed by frameId - 7 for type 0 messages. A true entry makes enqueue drop repeats of that
     * frame until update clears it once the message expires.
     */
    public static boolean[] shown;
    /**
     * Width that message text is wrapped to: the viewport width minus the left and right panel
     * edge frames (6 and 7) and 20 more pixels.
     */
    private static int wrapWidth;
    /**
     * False until advance has prepared the head message; the first advance only sets it and does
     * not move head.
     */
    private static boolean started = false;
    /**
     * Toggles between 0 and 1, so type 1 messages alternate drawFrame between the left and right
     * quarter points.
     */
    private static int phase;

    /**
     * Called by update while a type 1 message is up, with layer 0, index 0 or 1, and a point a
     * quarter of the width in from the left or right edge and a quarter of the height down.
     */
    public abstract void drawFrame(int layer, int index, int x, int y);

    /**
     * A return of 98 stops a confirmed type 2 message from marking its slot in completed.
     */
    public abstract int getMode();

    /**
     * Empties the queue and the floating label, and replaces all ten slots with fresh items. It
     * reads viewport and the edge sprite widths, so both must be loaded first.
     */
    public static void resetQueue() {
        active = false;
        text = null;
        head = 0;
        count = 0;
        DialogScreen.messages = new MenuItem[10];
        started = false;
        int i = 0;
        while (i < messages.length) {
            DialogScreen.messages[i] = new MenuItem();
            ++i;
        }
        // For example, a 176-pixel view with 8-pixel side edges gives 176 - 8 - 8 - 20 = 140.
        wrapWidth = viewport.viewWidth - BaseScreen.sprites.getFrameWidth(6) - BaseScreen.sprites.getFrameWidth(7) - 20;
    }

    /**
     * Draws the floating label first, then the head message by type. Type 0 shows the HUD panel's
     * animation until it finishes, then the wrapped title lines centred. Type 1 is a panel with a
     * heading, an optional frame, titles and notes. Type 2 is a panel with titles and notes and
     * the frame last.
     */
    public final void paintMessage(Graphics graphics) {
        if (active && text != null) {
            this.getTitleFont().drawString(graphics, text, 0, text.length, textX, textY, 0);
        }
        // advance resets head and count together, so a count of 0 is the only empty state this
        // check needs.
        if (count == 0) {
            return;
        }
        // Dispatches on the type that enqueue stored in the item's width field.
        switch (messages[head].width) {
            case 0: {
                if (LevelScreen.hudPanel.finished) {
                    MenuItem message = messages[head];
                    int centerY = this.height / 2;
                    // Starts half a text line above the centre, so a single wrapped line sits
                    // centred.
                    int top = centerY - this.getTextFont().getHeight() / 2;
                    TextRenderer.drawLines(graphics, message.titles, 0, message.titles.length, this.getTextFont(), this.width / 2, top, 0, 1);
                    return;
                }
                LevelScreen.hudPanel.draw(graphics, this.width / 2, this.height / 2);
                break;
            }
            case 1: {
                MenuItem message = messages[head];
                int spacing = this.getTitleFont().getHeight() / 2;
                int centerY = this.height / 2;
                // Box height comes from measureHeight, which counts the same blocks drawn below.
                // Box width is the wrap width plus two left-edge widths, so the wrapped text fits
                // between the edges.
                int boxHeight = this.measureHeight(message);
                int boxWidth = message.index + 2 * BaseScreen.sprites.getFrameWidth(6);
                this.drawPanel(graphics, this.width / 2, this.height / 2, boxWidth, boxHeight, 3);
                // The first line sits just inside the top edge of a box centred on the screen.
                int lineY = centerY - boxHeight / 2 + BaseScreen.sprites.getFrameHeight(4);
                char[] heading = LangText.getText(87);
                this.getTextFont().drawString(graphics, heading, 0, heading.length, this.width / 2, lineY, 1);
                int nextY = lineY + (this.getTextFont().getHeight() + spacing);
                if (message.frame != null) {
                    message.frame.paintFrame(graphics, message.flags, -1, this.width / 2, nextY);
                    nextY += message.frame.getFrameHeight(message.flags) + spacing;
                }
                if (message.titles != null) {
                    // drawLines returns the height it used, which moves nextY past the block plus
                    // half a title line of spacing.
                    nextY = nextY + TextRenderer.drawLines(graphics, message.titles, 0, message.titles.length, this.getTitleFont(), this.width / 2, nextY, 2, 1) + spacing;
                }
                if (message.notes != null) {
                    TextRenderer.drawLines(graphics, message.notes, 0, message.notes.length, this.getTextFont(), this.width / 2, nextY, 2, 1);
                }
                return;
            }
            case 2: {
                MenuItem message = messages[head];
                int spacing = this.getTitleFont().getHeight() / 2;
                int centerY = this.height / 2;
                int boxHeight = this.measureHeight(message);
                int boxWidth = message.index + 2 * BaseScreen.sprites.getFrameWidth(6);
                this.drawPanel(graphics, this.width / 2, this.height / 2, boxWidth, boxHeight, 3);
                int lineY = centerY - boxHeight / 2 + BaseScreen.sprites.getFrameHeight(4);
                if (message.titles != null) {
                    lineY = lineY + TextRenderer.drawLines(graphics, message.titles, 0, message.titles.length, this.getTitleFont(), this.width / 2, lineY, 2, 1) + spacing;
                }
                if (message.notes != null) {
                    lineY = lineY + TextRenderer.drawLines(graphics, message.notes, 0, message.notes.length, this.getTextFont(), this.width / 2, lineY, 2, 1) + spacing;
                }
                if (message.frame != null) {
                    // The frame is painted centred at lineY plus half its height, so it fills the
                    // band just under the text.
                    int bottom = lineY + message.frame.getFrameHeight(message.flags);
                    message.frame.paintFrame(graphics, message.flags, -1, this.width / 2, bottom - message.frame.getFrameHeight(message.flags) / 2);
                }
                return;
            }
        }
    }

    /**
     * Sums the blocks paintMessage draws plus the top and bottom edge heights. For example, with
     * title height 12 (spacing 6), text height 10, a type 1 message with a 20-pixel frame, 2 title
     * lines, 3 note lines and 8-pixel edges, the total is 16 + 26 + (2*14 - 2 + 6) + 36 + 16 =
     * 126.
     */
    private int measureHeight(MenuItem message) {
        int total = 0;
        int spacing = this.getTitleFont().getHeight() / 2;
        if (message.width == 1) {
            total = 0 + (this.getTextFont().getHeight() + spacing);
        }
        if (message.frame != null) {
            total = total + message.frame.getFrameHeight(message.flags) + spacing;
        }
        if (message.titles != null) {
            total += message.titles.length * (this.getTitleFont().getHeight() + 2) - 2 + spacing;
        }
        if (message.notes != null) {
            total += (this.getTextFont().getHeight() + 2) * message.notes.length;
        }
        return total + (BaseScreen.sprites.getFrameHeight(4) + BaseScreen.sprites.getFrameHeight(5));
    }

    /**
     * Anchor bits follow the Graphics constants: 1 centres and 8 right-aligns horizontally, 2
     * centres and 32 bottom-aligns vertically. Any other bits leave x and y as the top-left
     * corner. Corner frames 0 to 3 are painted at the four corner points.
     */
    public final void drawPanel(Graphics graphics, int x, int y, int panelWidth, int panelHeight, int anchor) {
        if ((anchor & 1) != 0) {
            x -= panelWidth / 2;
        }
        if ((anchor & 8) != 0) {
            x -= panelWidth;
        }
        if ((anchor & 2) != 0) {
            y -= panelHeight / 2;
        }
        if ((anchor & 32) != 0) {
            y -= panelHeight;
        }
        // corners
        BaseScreen.sprites.paintFrame(graphics, 0, -1, x, y);
        BaseScreen.sprites.paintFrame(graphics, 2, -1, x + panelWidth, y);
        BaseScreen.sprites.paintFrame(graphics, 1, -1, x, y + panelHeight);
        BaseScreen.sprites.paintFrame(graphics, 3, -1, x + panelWidth, y + panelHeight);
        int innerX = x + BaseScreen.sprites.getFrameWidth(6);
        int innerWidth = panelWidth - BaseScreen.sprites.getFrameWidth(7) - BaseScreen.sprites.getFrameWidth(6);
        int tileX = innerX;
        // Clipping to the inner columns trims the last edge tile. For example, an 84-pixel inner
        // width with 16-pixel tiles draws six tiles, and the sixth is cut to 4 pixels. The loop
        // only ends if frame 4 has a width above 0.
        graphics.setClip(innerX, 0, innerWidth, this.height);
        // top and bottom edges
        while (tileX < innerX + innerWidth) {
            BaseScreen.sprites.paintFrame(graphics, 4, -1, tileX, y);
            BaseScreen.sprites.paintFrame(graphics, 5, -1, tileX, y + panelHeight);
            tileX += BaseScreen.sprites.getFrameWidth(4);
        }
        int innerY = y + BaseScreen.sprites.getFrameHeight(4);
        int innerHeight = panelHeight - BaseScreen.sprites.getFrameHeight(4) - BaseScreen.sprites.getFrameHeight(5);
        int tileY = innerY;
        // The side edges are trimmed the same way vertically; both columns step by frame 6's
        // height.
        graphics.setClip(0, innerY, this.width, innerHeight);
        // left and right edges
        while (tileY < innerY + innerHeight) {
            BaseScreen.sprites.paintFrame(graphics, 6, -1, x, tileY);
            BaseScreen.sprites.paintFrame(graphics, 7, -1, x + panelWidth, tileY);
            tileY += BaseScreen.sprites.getFrameHeight(6);
        }
        int fillX = innerX;
        // The fill tiles frame 8 in a grid clipped to the interior, so it needs frame 8 to have a
        // positive width and height.
        graphics.setClip(innerX, innerY, innerWidth, innerHeight);
        // background fill
        while (fillX < innerX + innerWidth) {
            int fillY = innerY;
            while (fillY < innerY + innerHeight) {
                BaseScreen.sprites.paintFrame(graphics, 8, -1, fillX, fillY);
                fillY += BaseScreen.sprites.getFrameHeight(8);
            }
            fillX += BaseScreen.sprites.getFrameWidth(8);
        }
        // Leaves the clip set to the full screen, not whatever clip the caller had set.
        graphics.setClip(0, 0, this.width, this.height);
    }

    /**
     * Copies a message into the next free slot and sorts it into place; a null body is ignored.
     * Type 0 messages are deduplicated per frameId through shown, so their frameId must be at
     * least 7. count must be below ten when this is called, the number of slots resetQueue
     * allocates.
     */
    public final void enqueue(char[] body, char[] detail, SpriteSet sprite, int frameId, int type, int slot) {
        if (body == null) {
            return;
        }
        switch (type) {
            case 0: {
                if (shown[frameId - 7]) {
                    return;
                }
                shown[frameId - 7] = true;
            }
        }
        MenuItem message = messages[count];
        Font2 titleFont = this.getTitleFont();
        Font2 textFont = this.getTextFont();
        int width = wrapWidth;
        if (body != null) {
            message.titles = LangText.wrapText(titleFont, body, width);
        } else {
            message.titles = null;
        }
        if (detail != null) {
            message.notes = LangText.wrapText(textFont, detail, width);
        } else {
            message.notes = null;
        }
        // Reuses the item's fields: index holds the wrap width, width the type, height the slot
        // index into completed, and flags the frame id.
        message.index = width;
        message.width = type;
        message.height = slot;
        message.frame = sprite;
        message.flags = frameId;
        if (head == 0 && count == 0) {
            GameClock.reset(2);
        }
        // keep the queue ordered by message type
        int i = count - 1;
        while (count > 0 && i >= head) {
            if (type < messages[i].width) {
                MenuItem swap = messages[i];
                DialogScreen.messages[i] = DialogScreen.messages[i + 1];
                DialogScreen.messages[i + 1] = swap;
            }
            --i;
        }
        ++count;
    }

    /**
     * Steps the timers and input for the head message and returns true while a type 1 or 2 message
     * holds the screen, including when a type 0 message hands over to one. It returns false for an
     * empty queue and for type 0. The first call after enqueue runs advance to set up the head.
     */
    public final boolean update() {
        if (active && GameClock.elapsed(3) > 1000) {
            active = false;
            text = null;
        }
        if (DialogScreen.isQueueEmpty()) {
            return false;
        }
        if (!started) {
            this.advance();
        }
        switch (messages[head].width) {
            case 0: {
                if (!LevelScreen.hudPanel.finished) {
                    LevelScreen.hudPanel.update(50);
                }
                if (GameClock.elapsed(2) > 1000) {
                    // Clearing the flag lets the same frame be queued again once its message has
                    // gone.
                    shown[messages[head].flags - 7] = false;
                    return this.advance();
                }
                return false;
            }
            case 1: {
                // Every 500 ms on clock 5 the drawFrame position alternates, and clock 5 restarts
                // after each switch.
                if (GameClock.elapsed(5) > 500) {
                    if (phase == 0) {
                        this.drawFrame(0, 0, this.width / 4, this.height / 4);
                        phase = 1;
                    } else {
                        this.drawFrame(0, 1, this.width - this.width / 4, this.height / 4);
                        phase = 0;
                    }
                    GameClock.reset(5);
                }
                // The message closes after 3 s on clock 2, which advance restarted, or on a select
                // key.
                if (GameClock.elapsed(2) > 3000 || this.anyInGroupActive(ActionGroupBase.KEYS_SELECT)) {
                    this.advance();
                }
                return true;
            }
            case 2: {
                if (this.anyInGroupActive(ActionGroupBase.KEYS_SELECT)) {
                    if (this.getMode() != 98) {
                        // completed is indexed by the slot passed to enqueue.
                        super.completed[messages[head].height] = true;
                    }
                    this.advance();
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isQueueEmpty() {
        if (head == count) {
            return true;
        }
        return false;
    }

    public static boolean isShowing() {
        return active;
    }

    /**
     * Shows "+value" centred on x for 1000 ms, clamped to the viewport's horizontal span. For
     * example, with a view from 0 to 176, x at 170 and a 20-pixel label, textX is 160; 180 then
     * overflows by 4, so textX becomes 156. A label wider than the view ends up starting left of
     * viewX, because the right clamp runs last. y is used as given.
     */
    public final void showValue(int value, int x, int y) {
        text = new StringBuffer().append("+").append(value).toString().toCharArray();
        active = true;
        int textWidth = this.getTitleFont().charsWidth(text, 0, text.length);
        if ((textX = x - textWidth / 2) < viewport.viewX) {
            textX = viewport.viewX;
        }
        if (textX + textWidth > viewport.viewX + viewport.viewWidth) {
            textX -= textX + textWidth - (viewport.viewX + viewport.viewWidth);
        }
        GameClock.reset(3);
        DialogScreen.textY = y;
    }

    /**
     * Only re-applies the left soft key label, and only for type 1 and 2 head messages; type 0 and
     * an empty queue change nothing.
     */
    public final void dismiss() {
        if (DialogScreen.isQueueEmpty()) {
            return;
        }
        switch (messages[head].width) {
            case 1: {
                this.leftSoftKey = LangText.getText(7);
                ComponentManager.refreshTitles();
                break;
            }
            case 2: {
                this.leftSoftKey = LangText.getText(7);
                ComponentManager.refreshTitles();
            }
        }
    }

    /**
     * Moves head to the next message, or on the first call only marks the queue started, then
     * prepares that message. When head reaches count, the queue is emptied back to slot 0, the
     * soft keys are restored and false is returned. It returns true for type 1 and 2 messages,
     * which wait on a timer or a key, and false for type 0.
     */
    private boolean advance() {
        if (started) {
            if (++head == count) {
                head = 0;
                count = 0;
                started = false;
                this.rightSoftKey = LangText.getText(11);
                this.leftSoftKey = null;
                ComponentManager.refreshTitles();
                return false;
            }
        } else {
            started = true;
        }
        switch (messages[head].width) {
            case 0: {
                // Type 0 restarts the HUD panel animation; update steps it until it finishes.
                GameClock.reset(2);
                LevelScreen.hudPanel.play(0, 0, 0, true);
                return false;
            }
            case 1: {
                GameClock.reset(2);
                phase = 0;
                this.leftSoftKey = LangText.getText(7);
                ComponentManager.refreshTitles();
                return true;
            }
            case 2: {
                this.leftSoftKey = LangText.getText(7);
                ComponentManager.refreshTitles();
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the floating label without clearing its text; showValue replaces the text the next
     * time it runs.
     */
    public static void clearActive() {
        active = false;
    }
}
