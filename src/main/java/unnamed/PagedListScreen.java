/*
 * Runs a scrolling map screen with positioned icons from a sprite set and a cursor over them. load
 * sets up the icon set, the text box layout and the intro state; updateScroll then pages the
 * wrapped text on select keys, slides the map in by scrollStep per call and reveals icons one
 * every two calls, which paintScrolling draws. handleInput moves the cursor with auto-repeating
 * left and right keys, eases the view toward an anchor icon and starts the chosen entry only when
 * it is unlocked, and paintList draws that phase. All of these share the static iconSet and the
 * coords buffer, so load must run first, and unload drops both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PagedListScreen extends PlayField
{    
    /**
     * Static, so every instance shares one loaded sprite set; load replaces it and unload clears
     * it.
     */
    private static SpriteSet iconSet;
    private int scrollX;
    /**
     * Ticks of the icon reveal; paintScrolling draws frameCount / 2 icons, so one more appears
     * every two ticks.
     */
    private int frameCount;
    /**
     * True while the text box is shown and select keys page through it; paintScrolling draws the
     * box only then.
     */
    private boolean scrolling;
    private boolean entering;
    /**
     * Output buffer reused by every findFrameFrom lookup; entries 0 and 1 are read as x and y
     * right after each call, so each reader must look up its own frame first.
     */
    private int[] coords;
    private int itemCount;
    /**
     * Added to an item index to get the frame index passed to findFrameFrom.
     */
    private int firstIndex;
    private char[] label;
    /**
     * Starts from the inherited current level, but load resets it to the selected level.
     */
    private int cursor = super.currentLevel;
    /**
     * Map position of the last anchor icon; updateCursorPosition measures the next anchor against
     * it.
     */
    private int prevX;
    private int prevY;
    /**
     * Offset still left to scroll; handleInput cuts it to two thirds each call so the view eases
     * onto the anchor.
     */
    private int velocityX;
    private int velocityY;
    private int contentWidth;
    private int contentHeight;
    public boolean needsRedraw;
    private char[][] lines;
    private int boxHeight;
    private int boxWidth;
    private int boxY;
    private int boxX;
    private int maxPage;
    private int linesPerPage;
    private int page;
    /**
     * Map x while sliding in: starts at screen width minus map width, negative when the map is
     * wider, and rises to 0.
     */
    private int maxOffset;
    private int scrollStep;
    private boolean keyHeld;
    /**
     * Current auto-repeat delay for a held left or right key, compared with clock 7.
     */
    private long holdDelay;
    
    public abstract void setQuickPlay(final boolean quickPlay);
    
    protected final void paintScrolling (final Graphics graphics)
    {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            // The map is drawn at x = maxOffset, so it slides in as updateScroll raises maxOffset
            // to 0.
            iconSet.paintFrame(graphics, 1, -1, this.maxOffset, 0);
            int i = 0;

            while (i < this.frameCount / 2)
            {
                    iconSet.findFrameFrom(this.coords, 1, 3, i + this.firstIndex);
                    final int x = this.coords[0] + this.getCenterX();
                    final int y = this.coords[1];
                    int frame;
                    if (i <= super.highestUnlockedLevel)
                            frame = 1;
                    else
                            frame = 0;

                    // Each icon kind owns four frames from 2 + 4 * kind: variant 0 locked, 1
                    // unlocked, and in paintList 2 or 3 for the cursor on an unlocked or locked
                    // item. Example: kind 1, unlocked, no cursor gives frame 7.
                    iconSet.paintFrame(graphics, 2 + 4 * BaseCanvas.getLevelData(i, 2) + frame, -1, x, y);
                    ++i;
            }

            if (this.scrolling)
            {
                    this.drawPanel(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 0);
                    TextRenderer.drawLines(graphics, this.lines, this.page * this.linesPerPage, this.page * this.linesPerPage + Math.min(this.linesPerPage, this.lines.length - this.page * this.linesPerPage), this.getTextFont(), this.width / 2, this.boxY + BaseScreen.sprites.getFrameHeight(4) / 2, 2, 0x01);
                    ComponentManager.paintTitles(graphics);
            }
    }

    protected final void paintList (final Graphics graphics)
    {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            iconSet.paintFrame(graphics, 1, -1, this.getCenterX(), 0);
            int i = 0;

            while (i < this.itemCount)
            {
                    iconSet.findFrameFrom(this.coords, 1, 3, i + this.firstIndex);
                    final int x = this.coords[0] + this.getCenterX();
                    final int y = this.coords[1];
                    int frame = 0;
                    if (i <= super.highestUnlockedLevel)
                            frame = 1;

                    if (i == this.cursor)
                            frame = (this.cursor <= super.highestUnlockedLevel) ? 2 : 3;

                    iconSet.paintFrame(graphics, 2 + 4 * BaseCanvas.getLevelData(i, 2) + frame, -1, x, y);
                    ++i;
            }

            // The label, the 1-based cursor number formatted into text 55, is right-aligned at the
            // top edge.
            this.getTitleFont().drawChars(graphics, this.label, 0, this.label.length, this.width - 1, 1, Graphics.RIGHT);
            ComponentManager.paintTitles(graphics);
    }

    private void moveDown ()
    {
            ++this.cursor;
            // Clamps at the last item, so moving down from it only redoes the label and soft key.
            this.cursor = ((this.cursor < this.itemCount) ? this.cursor : (this.itemCount - 1));
            this.updateCursorPosition();
            this.label = LangText.formatText(LangText.getText(55), new char[][] { Integer.toString(this.cursor + 1).toCharArray() });
            // The left soft key shows text 7 only for an unlocked item; null removes it.
            if (this.cursor <= super.highestUnlockedLevel)
                    this.leftSoftKey = LangText.getText(7);
            else
                    this.leftSoftKey = null;

            ComponentManager.refreshTitles();
    }

    private void moveUp ()
    {
            --this.cursor;
            // Clamps at 0, the first item.
            this.cursor = ((this.cursor < 0) ? 0 : this.cursor);
            this.updateCursorPosition();
            this.label = LangText.formatText(LangText.getText(55), new char[][] { Integer.toString(this.cursor + 1).toCharArray() });
            if (this.cursor <= super.highestUnlockedLevel)
                    this.leftSoftKey = LangText.getText(7);
            else
                    this.leftSoftKey = null;

            ComponentManager.refreshTitles();
    }
    
    protected final void updateScroll ()
    {
        if (scrolling) {
            // Each select press shows the next page; after the last page the text box phase ends,
            // which lets the map slide in on later calls.
            if (this.anyInGroupActive(ActionGroupBase.KEYS_SELECT)) {
                if (page < maxPage) {
                    page++;
                }
                else {
					scrolling = false;
                }
            }
        }
        else if (maxOffset < 0) {
				// scrollStep is negative, so this raises maxOffset toward 0; a step can pass 0,
				// and the next call then sets it to exactly 0.
				maxOffset -= scrollStep;
        }
		else {
				maxOffset = 0;

			if (entering) {
				// Looks up the next icon to reveal; while it lies left of and above the screen's
				// right and bottom edges the count grows, otherwise the reveal ends and the intro
				// restarts.
				iconSet.findFrameFrom(coords, 1, 3, frameCount / 2 + firstIndex);

				final int x = coords[0];
				final int y = coords[1];

				if (x < width && y < height) {
                    frameCount++;
				} else {
                        entering = false;
                        restartIntro();
                }
            } else {
                // With no reveal running, the text box phase is turned back on.
                scrolling = true;

					if (anyInGroupActive(KEYS_SELECT)) {
                        restartIntro();
                }
            }
        }
    }
	
	/**
	 * Returns to the start of the intro: text box shown, reveal from zero, view recentred on the
	 * cursor's anchor, then setMode(-1) and changeState(12).
	 */
	private void restartIntro() {
		needsRedraw = true;
		scrolling = true;

		entering = true;
		frameCount = 0;

		updateCursorPosition();

		setMode(-1);
		changeState(12);
	}
    
    protected final void handleInput() {
		// Key 22 or soft key 2 leads to changeState(1); it is tested first, so it wins over select
		// and direction keys in the same call.
		if (wasKeyPressed(22) || ComponentManager.consumeKey(2)) {
            changeState(1);
        } else if (this.anyInGroupActive(ActionGroupBase.KEYS_SELECT)) {
            // Select on a locked item does nothing.
            if (cursor <= super.highestUnlockedLevel) {
                changeState(8);

                    // Both indexes are set before the loading that state 8 queued reads them.
                    super.currentLevel = this.cursor;
                    super.selectedLevel = super.currentLevel;

                setTutorialEnabled(true);
            }
        }
        else if (anyGroupFlagged(ActionGroupBase.KEYS_LEFT)) {
                    // repeat while held, speeding up after each step
                    if (!keyHeld) {
                            // A first press moves at once with a 500 delay; while held, each time
                            // clock 7 passes the delay it moves again and the delay drops by 100
                            // to a floor of 100, so the gaps run 500, 400, 300, 200, then 100.
                            // Left calls moveUp, which lowers the cursor.
                            keyHeld = true;
                            GameClock.reset(7);
                            holdDelay = 500;
                            moveUp();
                    }
                    else {
                            if (GameClock.elapsed(7) > holdDelay)
                            {
                                    GameClock.reset(7);

                                    if (holdDelay > 100)
                                            holdDelay -= 100;

                                    moveUp();
                            }
                    }
            }
            else if (anyGroupFlagged(ActionGroupBase.KEYS_RIGHT)) {
                    if (!keyHeld) {
                            keyHeld = true;
                            GameClock.reset(7);
                            holdDelay = 500;
                            moveDown();
                    }
                    else {
                            if (GameClock.elapsed(7) > holdDelay)
                            {
                                    GameClock.reset(7);

                                    if (holdDelay > 100)
                                            holdDelay -= 100;

                                    moveDown();
                            }
                    }
            }
            else
            {
                    // With neither key down keyHeld is cleared, so the next press moves at once.
                    keyHeld = false;
            }

        // Integer division truncates toward zero, so 9 becomes 6, 4, 2, 1, 0, and -9 reaches 0 the
        // same way.
        if (this.velocityX > 0)
                this.velocityX = (this.velocityX << 1) / 3;
        else if (this.velocityX < 0)
                this.velocityX = (this.velocityX << 1) / 3;

        if (this.velocityY > 0)
                this.velocityY = (this.velocityY << 1) / 3;
        else if (this.velocityY < 0)
                this.velocityY = (this.velocityY << 1) / 3;

        // Keeps the centre at least half a screen from the map edges: with width 240, map 740 and
        // anchor x 600 it stays 600, and scrollX becomes 120 - 600 minus the remaining offset.
        final int mapX = Math.min(Math.max(this.prevX, this.width / 2), Math.abs(this.contentWidth - this.width / 2));
        final int mapY = Math.min(Math.max(this.prevY, this.height / 2), Math.abs(this.contentHeight - this.height / 2));
        this.scrollX = this.width / 2 - mapX - this.velocityX;
    }
    
        public final void load ()
        {
                if (this.needsReset())
                        this.needsRedraw = true;

                // The box sprites are static in BaseScreen and loaded only when absent, while the
                // icon set is reloaded on every call.
                if (BaseScreen.sprites == null)
                        BaseScreen.sprites = SpriteSet.loadSprite("/box.uspac", "/box.png,/boxmask.png", null, 0, null);

                iconSet = SpriteSet.loadSprite("/map.uspac", "/mapicons.png,/map01.png,/map02.png,/map03.png", null, 0, null);
                System.gc();

                if (iconSet != null)
                {
                        // Frame 1 is the background drawn behind the icons; its size bounds
                        // scrolling and centring.
                        this.contentWidth = iconSet.getFrameWidth(1);
                        this.contentHeight = iconSet.getFrameHeight(1);
                }

                // With a null buffer, the return value of findFrameFrom is taken as the number of
                // items.
                this.itemCount = iconSet.findFrameFrom(null, 1, 3, 0);
                this.coords = new int[4];
                // Entry 16 of the set's data minus the item count; item i is then looked up as
                // frame i + firstIndex.
                this.firstIndex = iconSet.getData()[16] - this.itemCount;
                this.cursor = super.selectedLevel;
                this.label = LangText.formatText(LangText.getText(55), new char[][] { Integer.toString(this.cursor + 1).toCharArray() });
                this.updateCursorPosition();
                this.boxX = 10;
                this.boxY = 10;
                this.boxWidth = this.width - 2 * this.boxX;
                this.boxHeight = this.height - 2 * this.boxY;
                // Room for text: box height less the heights of box frames 4 and 5.
                final int boxAvailY = this.boxHeight - BaseScreen.sprites.getFrameHeight(4) - BaseScreen.sprites.getFrameHeight(5);
                this.maxOffset = this.width - iconSet.getFrameWidth(1);
                // The slide-in takes about 50 ticks: width 240 and a 740-wide map give -500 in
                // steps of -10. A map less than 50 wider than the screen moves 1 a tick.
                this.scrollStep = Math.min(this.maxOffset / 50, -1);
                this.lines = LangText.wrapText(this.getTextFont(), LangText.getText(71), this.boxWidth - 20);
                // Each line takes the font height plus the spacing of 2 that paintScrolling passes
                // to drawLines. Example: height 320 gives a box 300 high; with frames 4 and 5 of
                // 20 each and a 14-high font, 260 / 16 = 16 lines per page.
                this.linesPerPage = boxAvailY / (this.getTextFont().getHeight() + 2);
                // Index of the last page: 33 lines at 16 per page give (33 - 1) / 16 = 2.
                this.maxPage = (this.lines.length - 1) / this.linesPerPage;
                this.page = 0;
                this.entering = true;
                this.frameCount = 0;
                this.scrolling = true;
                this.scrollX = 0;
                this.setQuickPlay(false);
        }
        
    public abstract void setTutorialEnabled(boolean enabled);
    
    public final void unload() {
        // After this, load must run again before any paint, update or cursor move, since they all
        // read iconSet or coords.
        this.coords = null;
        PagedListScreen.iconSet = null;
        System.gc();
    }
    
    private int getCenterX() {
        // A map narrower than the screen is centred, e.g. 200 wide on 240 gives 20; a wider one
        // follows scrollX.
        if (this.contentWidth < this.width) {
            return (this.width - this.contentWidth) / 2;
        }
        return this.scrollX;
    }
    
    private void updateCursorPosition() {
        if (this.cursor < this.itemCount) {
            int anchor = 0;
            // The view centres on an anchor item chosen by cursor range, not on the cursor: 0 to 6
            // use item 0, 7 to 9 item 7, 10 to 16 item 12, 17 to 28 item 17, 29 to 32 item 32, the
            // rest item 44.
            if (this.cursor < 7) {
                anchor = 0;
            }
            else if (this.cursor < 10) {
                anchor = 7;
            }
            else if (this.cursor < 17) {
                anchor = 12;
            }
            else if (this.cursor < 29) {
                anchor = 17;
            }
            else if (this.cursor < 33) {
                anchor = 32;
            }
            else {
                anchor = 44;
            }
            iconSet.findFrameFrom(this.coords, 1, 3, anchor + this.firstIndex);
            // The offset is the old clamped centre minus the new one, so scrollX stays where it
            // was and then eases across as handleInput shrinks the offset.
            this.velocityX = clampOffset(this.prevX, this.coords[0], this.contentWidth, this.width);
            this.velocityY = clampOffset(this.prevY, this.coords[1], this.contentHeight, this.height);
            this.prevX = this.coords[0];
            this.prevY = this.coords[1];
            iconSet.findFrameFrom(this.coords, 1, 3, this.cursor + this.firstIndex);
        }
    }
    
    /**
     * Clamps both positions to at least half a view from each edge and returns current minus
     * target. Example: view 240, size 740, current 100, target 600 give 120 - 600 = -480; scrollX
     * is then 120 - 600 + 480 = 0, the old view, moving toward -480.
     */
    private static int clampOffset(final int current, final int target, final int size, final int view) {
        return Math.min(Math.max(current, view / 2), size - view / 2) - Math.min(Math.max(target, view / 2), size - view / 2);
    }
}
