/*
 * Runs a level as a state machine: updateState is called once per tick and paintScreen draws for
 * the same state value, while setState switches state and sets the soft-key labels and any text
 * the new state paints. A level starts in state 0, which resets timers and music and then enters
 * either the tutorial in state 1 or play in state 2. States 3 and 4 draw a shaded play field with
 * a message panel, state 5 scrolls a text with its own exit choices, and state 6 shows a bouncing
 * parade of characters. Levels 0 and 45 use a paged text box in state 1, while other levels step
 * through speech bubbles from tutorialSteps. loadResources fills the shared sprite slots and
 * renders the level background offscreen, releaseResources clears them, and pauseTimers and
 * resumeTimers bracket a pause so the game clock can add up paused time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply only the high-score store, the name buffer and the menu sprites through the
 * abstract methods at the end; every other method is final or private.
 */
public abstract class LevelScreen extends PagedListScreen {
    /**
     * Read by both updateState and paintScreen; change it through setState so the soft keys,
     * wrapped text and intro motion match the new value.
     */
    private int state;
    // Tutorial steps per level: {icon frame, text id, bubble corner}
    private static int[][][] tutorialSteps = {new int[0][], new int[][]{new int[]{3, 131253, 0}, new int[]{6, 131254, 3}, new int[]{3, 131255, 0}, new int[]{1, 131256, 2}}, new int[][]{new int[]{6, 131257, 3}, new int[]{3, 131258, 0}, new int[]{6, 131259, 3}}, null, new int[][]{new int[]{7, 131260, 0}, new int[]{2, 131261, 3}, new int[]{4, 131262, 2}}, new int[][]{new int[]{6, 131263, 0}, new int[]{3, 131264, 3}}, new int[][]{new int[]{3, 131265, 0}, new int[]{6, 131266, 3}}, null, new int[][]{new int[]{1, 131267, 0}, new int[]{6, 131268, 3}}, new int[][]{new int[]{3, 131269, 0}, new int[]{6, 131270, 3}, new int[]{1, 131271, 3}}, new int[][]{new int[]{6, 131272, 0}, new int[]{1, 131273, 3}, new int[]{3, 131274, 3}}, null, new int[][]{new int[]{2, 131275, 0}, new int[]{7, 131276, 3}, new int[]{4, 131277, 2}}, new int[][]{new int[]{2, 131278, 0}, new int[]{8, 131279, 3}}, new int[][]{new int[]{6, 131280, 0}, new int[]{3, 131281, 3}}, null, new int[][]{new int[]{6, 131282, 0}, new int[]{3, 131283, 3}, new int[]{1, 131284, 2}, new int[]{6, 131285, 0}}, new int[][]{new int[]{6, 131286, 0}, new int[]{4, 131287, 3}, new int[]{3, 131288, 2}, new int[]{1, 131289, 0}, new int[]{4, 131290, 3}}, new int[][]{new int[]{6, 131291, 0}, new int[]{3, 131292, 3}}, new int[][]{new int[]{2, 131293, 0}, new int[]{4, 131294, 3}}, null, null, null, new int[][]{new int[]{2, 131295, 0}, new int[]{4, 131296, 3}, new int[]{7, 131297, 2}}, null, new int[][]{new int[]{4, 131298, 0}, new int[]{6, 131299, 3}, new int[]{3, 131300, 2}}, null, null, new int[][]{new int[]{4, 131301, 0}}, new int[][]{new int[]{0, 131302, 0}, new int[]{3, 131303, 3}, new int[]{6, 131304, 2}, new int[]{0, 131305, 0}}, new int[][]{new int[]{3, 131306, 0}, new int[]{7, 131307, 3}, new int[]{2, 131308, 2}}, null, null, null, null, new int[][]{new int[]{6, 131309, 0}}, null, new int[][]{new int[]{3, 131310, 0}, new int[]{8, 131311, 3}}, null, new int[][]{new int[]{4, 131312, 0}, new int[]{8, 131313, 3}}, null, null, null, new int[][]{new int[]{7, 131314, 0}, new int[]{3, 131315, 3}}, new int[][]{new int[]{7, 131316, 0}, new int[]{3, 131317, 3}, new int[]{6, 131318, 2}}};
    /**
     * Current bubble step or text page in state 1, shared by both tutorial paths and set back to 0
     * whenever state 1 is left or entered.
     */
    private int page;
    /**
     * Frames 0 to 8 serve as bubble icons and as the parade characters, and frames 0, 1, 9 and 10
     * mark the panel corners in paintConfirm.
     */
    public static SpriteSet iconSheet;
    public static SpriteSet stageSprite;
    public static SpriteSet auxSprite;
    /**
     * While it is not finished, the overlays and the parade draw it in place of their text.
     */
    public static Animator loadingAnimator;
    /**
     * Frames 2 to 14 build the speech bubble and frame 10's height sets how far the bubble starts
     * above its text.
     */
    public static SpriteSet frameSheet;
    /**
     * Holds either the wrapped text of the current bubble step, rebuilt on every step, or the
     * whole paged text for levels 0 and 45.
     */
    private char[][] lines;
    private int textWidth;
    /**
     * The box fields, linesPerPage and lastPage are set by setState(1) only on the paged path for
     * levels 0 and 45.
     */
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int linesPerPage;
    /**
     * Index of the final page; page stops here and the right soft key is removed when it is
     * reached.
     */
    private int lastPage;
    /**
     * Set only in quick play, always right before changeState(2).
     */
    public boolean exitRequested;
    /**
     * 31 slots; slot i is loaded from the i-th entry of both path lists in loadResources, and only
     * when spritesNeeded[i] is set.
     */
    public static SpriteSet[] levelSprites;
    /**
     * Holds the level background rendered once by loadResources, so painters can copy it instead
     * of drawing the background sheet each frame.
     */
    private static Image offscreen;
    public static SpriteSet ballRolling;
    public static SpriteSet reticule;
    /**
     * Quick play skips the tutorial and the high-score entry, and exits with changeState(2) where
     * the campaign uses changeState(11).
     */
    private boolean quickPlay;
    private boolean tutorialEnabled;
    /**
     * ARGB overlay buffer for paintConfirm, allocated and filled on first use and kept after that.
     */
    private int[] shade;
    /**
     * 0 hops in from the left, 1 stands still for two seconds, 2 hops out to the right.
     */
    private int introPhase;
    /**
     * Index into iconSheet frames, cycling 0 to 8, and offset from text id 131337 for the name
     * shown.
     */
    private int introCharacter;
    /**
     * Motion state for stepBounce; bounceY is the height above the ground line, so larger values
     * draw the character higher.
     */
    private int speedX;
    private int posX;
    private int speedY;
    private int bounceY;

    public static Image getOffscreen() { return offscreen; }

    /**
     * Returns true for the two actions it handles, 6 and 7, and false for any other, so the caller
     * can treat them as unhandled.
     */
    protected final boolean handleAction(int action) {
        switch (action) {
            case 7:
                Cutscenes.load("/PauseMenuGraph.twe");
                return true;
            case 6:
                LangText.loadTable(2, "/text_.utf8");
                String heading = new String(LangText.getText(131192));
                LangText.wrapText(getTitleFont(), heading.toCharArray(), screenWidth);
                return true;
        }
        return false;
    }

    /**
     * Called once per tick; each case reads keys for the current state and leaves it through
     * setState or changeState.
     */
    protected final void updateState(int dir) {
        switch (state) {
            case 0:
                resetTimers();
                startMusic();
                // The bubble tutorial runs only if the level has an entry, the level is not quick
                // play and the tutorial is turned on. Otherwise play starts at once.
                if (currentLevel < tutorialSteps.length && tutorialSteps[currentLevel] != null && !quickPlay) {
                    // Reached for levels 0 to 44 with a non-null entry, because tutorialSteps has
                    // 45 entries; level 0's entry is empty but non-null, so it gets here and state
                    // 1 shows its paged text.
                    if (tutorialEnabled) {
                        setState(1);
                        return;
                    }
                }
                if (hasLevelIntro) {
                    showLevelIntro(currentLevel);
                }
                setState(2);
                return;
            case 1:
                // Select moves one step or page forward; on the last one it leaves state 1.
                if (anyInGroupActive(KEYS_SELECT)) {
                    // Every level except 0 and 45 steps through bubbles; levels 0 and 45 page
                    // through the text set up in setState(1).
                    if (currentLevel != 0 && currentLevel != 45) {
                        if (page < tutorialSteps[currentLevel].length - 1) {
                            page++;
                            if (page == tutorialSteps[currentLevel].length - 1) {
                                this.leftSoftKey = LangText.getText(7);
                                this.rightSoftKey = null;
                                ComponentManager.refreshTitles();
                            }
                            // Gives the same wrap width as setState(1), which stores screenWidth -
                            // 20 and then wraps at textWidth - 20.
                            textWidth = screenWidth - 20 - 20;
                            char[] text = LangText.getText(tutorialSteps[currentLevel][page][1]);
                            lines = LangText.wrapText(getTextFont(), text, textWidth);
                        } else {
                            // Page is cleared before leaving so the next entry to state 1 starts
                            // at the first step.
                            page = 0;
                            if (hasLevelIntro) {
                                showLevelIntro(currentLevel);
                            }
                            setState(2);
                        }
                    } else if (page < lastPage) {
                        page++;
                        if (page == lastPage) {
                            this.leftSoftKey = LangText.getText(7);
                            this.rightSoftKey = null;
                            ComponentManager.refreshTitles();
                        }
                    } else {
                        page = 0;
                        if (currentLevel == 0) {
                            if (hasLevelIntro) {
                                showLevelIntro(currentLevel);
                            }
                            setState(2);
                        } else {
                            // Keeps level 45 only if unlockedLevels[0] is above 45; with
                            // unlockedLevels[0] at 45 or less it falls back to level 0 before the
                            // parade in state 6.
                            currentLevel = currentLevel < BaseCanvas.unlockedLevels[0] ? currentLevel : 0;
                            setState(6);
                        }
                    }
                }
                // Key 22 skips the rest of the tutorial only before the last page, the same pages
                // on which setState and the select branch show a right soft key.
                if (wasKeyPressed(22) && page
                        != (currentLevel != 0 && currentLevel != 45 ? tutorialSteps[currentLevel].length - 1 : lastPage)) {
                    page = 0;
                    // Skipping the level 45 text leads to the parade just as reading it to the end
                    // does.
                    if (currentLevel == 45) {
                        currentLevel = currentLevel < BaseCanvas.unlockedLevels[0] ? currentLevel : 0;
                        setState(6);
                        return;
                    }
                    if (hasLevelIntro) {
                        showLevelIntro(currentLevel);
                    }
                    setState(2);
                }
                return;
            case 4:
                // Only this state null-checks the animator before updating it; states 3 and 6 call
                // it without a check.
                if (loadingAnimator != null)
                    loadingAnimator.update(50);
                // Select resumes play, restarting the timers and the music.
                if (anyInGroupActive(KEYS_SELECT)) {
                    resetTimers();
                    setState(2);
                    startMusic();
                } else if (wasKeyPressed(22) || ComponentManager.consumeKey(2)) {
                    releaseAll();
                    // Quick play asks to exit; the campaign goes to state 11.
                    if (quickPlay) {
                        exitRequested = true;
                        changeState(2);
                    } else {
                        changeState(11);
                    }
                } else
                    return;
                return;
            case 2:
                // Play advances by 50 time units unless key 22 or pending key 2 asks for the
                // overlay; by short-circuit takePendingKey runs only when key 22 was not pressed,
                // and game state 6 keeps play advancing even if a key was pressed.
                if (!wasKeyPressed(22) && ComponentManager.takePendingKey() != 2 || getGameState() == 6) {
                    advance(50);
                    return;
                }
                // The overlay opens with push(6).
                push(6);
                return;
            case 3:
                updateHud();
                update();
                loadingAnimator.update(50);
                // Select or component key 0 moves on to state 5; the HUD and play still update
                // underneath while this overlay is shown.
                if (anyInGroupActive(KEYS_SELECT) || ComponentManager.consumeKey(0)) {
                    setState(5);
                    return;
                }
                // Key 22 only releases keys from level 45 on, matching setState(3), which removes
                // the right soft key there.
                if (wasKeyPressed(22)) {
                    releaseAll();
                    if (currentLevel < 45) {
                        if (quickPlay) {
                            exitRequested = true;
                            changeState(2);
                            return;
                        }
                        changeState(11);
                    }
                }
                break;
            case 5:
                // Level 45 returns to state 1, where setState wraps its closing text, so the
                // parade follows after that text is read.
                if ((anyInGroupActive(KEYS_SELECT) || ComponentManager.takePendingKey() == 0)) {
                    if (quickPlay) {
                        exitRequested = true;
                        changeState(2);
                    } else if (currentLevel == 45) {
                        setState(1);
                    } else {
                        changeState(11);
                    }
                }
                // scrollPos is the top visible line; firstEntry and entryOffset track the same
                // spot inside entries. Moving up past a paragraph start lands on the last line
                // of the one before, or on line 0 if that paragraph is null.
                if (hasScroll) {
                    if (anyInGroupActive(ActionGroupBase.KEYS_UP)) {
                        // Moving up is only allowed while a line is hidden above the top.
                        if (scrollPos > 0) {
                            scrollPos--;
                            entryOffset--;
                            // Leaving the first line of a paragraph steps firstEntry back, as long
                            // as one exists before it.
                            if (entryOffset < 0 && firstEntry > 0) {
                                firstEntry--;
                                if (entries[firstEntry] != null) {
                                    entryOffset = entries[firstEntry].length - 1;
                                } else
                                    entryOffset = 0;
                            }
                        }
                    } else if (anyInGroupActive(KEYS_DOWN) && scrollPos + visibleCount < totalLines) {
                        scrollPos++;
                        entryOffset++;
                        // A null paragraph counts as one line; otherwise the move crosses to the
                        // next paragraph only after its last line and only if one follows.
                        if (entries[firstEntry] == null || (entryOffset >= entries[firstEntry].length) && (firstEntry < entries.length - 1)) {
                            entryOffset = 0;
                            firstEntry++;
                            break;
                        }
                    }
                }
                break;
            case 6:
                // The intro repeats one character at a time: hop to the centre, pause with the
                // animator, hop off screen, then the next character.
                switch (introPhase) {
                    case 0:
                        stepBounce();
                        // The character is clamped to the centre so it stands at exactly half the
                        // screen width whatever step overshot it.
                        if (posX > screenWidth / 2) {
                            posX = screenWidth / 2;
                            bounceY = 0;
                            introPhase = 1;
                            if (loadingAnimator != null) {
                                loadingAnimator.play(0, 0, 0, true);
                            }
                            GameClock.reset(6);
                        }
                    break;
                    case 1:
                        // Timer 6 was reset on entering phase 1, so the character stands for just
                        // over 2000 ms.
                        if (GameClock.elapsed(6) > 2000L) {
                            introPhase = 2;
                            if (loadingAnimator != null) {
                                loadingAnimator.play(0, 3, loadingAnimator.getFrameCount() - 1, false);
                            }
                        }
                    break;
                    case 2:
                        stepBounce();
                        // The exit point is moved by the frame's x offset, as resetBounce does for
                        // the start.
                        if (posX > screenWidth - iconSheet.getFrameX(introCharacter)) {
                            // Nine characters, 0 to 8, after which the parade starts over with the
                            // first.
                            if (introCharacter < 8) {
                                introCharacter++;
                            } else {
                                introCharacter = 0;
                            }
                            introPhase = 0;
                            resetBounce();
                        }
                    break;
                }
                loadingAnimator.update(50);
                // Any select or pending key 0 ends the parade in any phase.
                if (!anyInGroupActive(KEYS_SELECT) && ComponentManager.takePendingKey() != 0) {
                    return;
                }
                changeState(2);
                break;
        }

    }

    /**
     * Picks a track from the level's background value, column 5, the same index loadResources uses
     * to draw the background; values 28, 29 and 30 are the last three slots, and any other value
     * gives track -1.
     */
    public final void startMusic() {
        int track = 0;
        if (isSoundEnabled()) {
            switch (BaseCanvas.getLevelData(currentLevel, 5)) {
                case 30:
                    track = 16;
                    break;
                case 28:
                    track = 15;
                    break;
                case 29:
                    track = 14;
                    break;
                default:
                    track = -1;
                    break;
            }
            // Nothing is played or stopped while sound is off, so the previous player state stays
            // as it was.
            controlPlayer(8, track, -1L);
            startPlayer(track, 0);
        }
    }

    /**
     * Paints whatever the current state shows; state 0 paints nothing, since updateState leaves it
     * on its first tick.
     */
    protected final void paintScreen(Graphics g) {
        switch (state) {
            case 0:
                break;
            case 1:
            // State 7 paints the same way as state 1, though only state 1 takes input in
            // updateState.
            case 7:
                paintBackground(g);
                if (currentLevel == 0) {
                    paintIntroText(g);
                } else if (currentLevel == 45) {
                    paintIntroText(g);
                } else {
                    int iconX = 0;
                    int iconY = 0;
                    // Each step row is {icon frame, text id, corner}; corner chooses where the
                    // icon sits and which side of it the bubble goes.
                    int frame = tutorialSteps[currentLevel][page][0];
                    int offsetX = iconSheet.getFrameX(frame);
                    int offsetY = iconSheet.getFrameY(frame);
                    int width = iconSheet.getFrameWidth(frame);
                    int height = iconSheet.getFrameHeight(frame);
                    int corner = tutorialSteps[currentLevel][page][2];
                    // 0 is top-left and 2 is bottom-left with the frame's offset added back, 1 and
                    // 3 are the right-hand corners centred on screenWidth - 10; the table uses
                    // only corners 0, 2 and 3.
                    switch (corner) {
                        case 0:
                            iconX = 10 - offsetX;
                            iconY = 20 - offsetY;
                            break;
                        case 1:
                            iconX = screenWidth - 10 - width / 2;
                            iconY = 20 - offsetY;
                            break;
                        case 2:
                            iconX = 10 - offsetX;
                            iconY = screenHeight - 30 - 20 - height / 2;
                            break;
                        case 3:
                            iconX = screenWidth - 10 - width / 2;
                            iconY = screenHeight - 30 - 20 - height / 2;
                            break;
                    }
                    // Lines are spaced lineHeight + 2 with no gap after the last; three lines of
                    // height 12 give 14 * 3 - 2 = 40.
                    int textHeight = ((getTextFont().getLineHeight() + 2) * lines.length) - 2;
                    int textY;
                    // Bottom corners put the text above the icon and top corners put it below, so
                    // the bubble never covers the icon.
                    if (corner != 1 && corner != 0) {
                        textY = iconY - height - textHeight;
                    } else {
                        textY = iconY + height;
                    }
                    // The bubble runs from x = 10 to screenWidth - 10; frameHeight adds frame 10's
                    // height so the edges clear the text.
                    int frameWidth = screenWidth - 20;
                    int frameHeight = frameSheet.getFrameHeight(10) + textHeight;
                    int top = textY - (frameSheet.getFrameHeight(10) / 2);
                    // corners of the speech bubble
                    frameSheet.paintFrame(g, 6, -1, 10, top);
                    frameSheet.paintFrame(g, 7, -1, frameWidth + 10, top);
                    frameSheet.paintFrame(g, 8, -1, 10, top + frameHeight);
                    frameSheet.paintFrame(g, 9, -1, frameWidth + 10, top + frameHeight);
                    // The inner area lies between the left and right edge pieces, frames 12 and
                    // 13.
                    int innerX = 10 + frameSheet.getFrameWidth(12);
                    int innerWidth = frameWidth - frameSheet.getFrameWidth(13) - frameSheet.getFrameWidth(12);
                    // The clip cuts the last edge tile so it does not run over the right corner.
                    g.setClip(innerX, 0, innerWidth, screenHeight);
                    for (int x = innerX; x < innerX + innerWidth; x += frameSheet.getFrameWidth(10)) {
                        frameSheet.paintFrame(g, 10, -1, x, top);
                        frameSheet.paintFrame(g, 11, -1, x, top + frameHeight);
                    }
                    // bubble tail towards the icon
                    switch (corner) {
                        case 0:
                            // The tail sits at twice innerX from the bubble's left edge, or
                            // mirrored from the right edge, on the top edge for top corners and
                            // the bottom edge for bottom ones.
                            frameSheet.paintFrame(g, 2, -1, innerX << 1, top);
                        break;
                        case 1:
                            frameSheet.paintFrame(g, 3, -1, frameWidth + 10 - (innerX << 1), top);
                        break;
                        case 2:
                            frameSheet.paintFrame(g, 5, -1, innerX << 1, top + frameHeight);
                        break;
                        case 3:
                            frameSheet.paintFrame(g, 4, -1, frameWidth + 10 - (innerX << 1), top + frameHeight);
                        break;
                    }
                    // The inner height leaves out the top and bottom edge pieces; the side pieces
                    // and the fill are tiled inside it.
                    int innerY = top + frameSheet.getFrameHeight(10);
                    int innerHeight = frameHeight - frameSheet.getFrameHeight(10) - frameSheet.getFrameHeight(11);
                    g.setClip(0, innerY, screenWidth, innerHeight);
                    for (int y = innerY; y < innerY + innerHeight; y += frameSheet.getFrameHeight(12)) {
                        frameSheet.paintFrame(g, 12, -1, 10, y);
                        frameSheet.paintFrame(g, 13, -1, frameWidth + 10, y);
                    }
                    g.setClip(innerX, innerY, innerWidth, innerHeight);
                    for (int x = innerX; x < innerX + innerWidth; x += frameSheet.getFrameWidth(14)) {
                        for (int y = innerY; y < innerY + innerHeight; y += frameSheet.getFrameHeight(14)) {
                            frameSheet.paintFrame(g, 14, -1, x, y);
                        }
                    }
                    // The clip is reset to full screen so the icon, text and soft-key titles drawn
                    // next are not cut.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    iconSheet.paintFrame(g, frame, -1, iconX, iconY);
                    TextRenderer.drawLines(g, lines, 0, lines.length, getTextFont(), screenWidth / 2, textY, 0x2, 1);
                }
                ComponentManager.paintTitles(g);
                break;
            case 5:
                paintBackground(g);
                paintContent(g);
                paintScrollArrows(g);
                ComponentManager.paintTitles(g);
                break;
            case 6:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The stage pieces move with posX and frame 0 sits just below the character frame,
                // so the ground follows the character as it moves across.
                stageSprite.paintFrame(g, 1, -1, posX, 0);
                stageSprite.paintFrame(g, 0, -1, posX, 175 + iconSheet.getFrameHeight(introCharacter) + iconSheet.getFrameY(introCharacter));
                iconSheet.paintFrame(g, introCharacter, -1, posX, 175 - bounceY);
                // The text line lies halfway between y = 175 and the screen bottom, shifted by
                // half the stage piece's height.
                int textY = (screenHeight + 175) / 2 + stageSprite.getFrameHeight(0) / 2;
                if (!loadingAnimator.finished) {
                    loadingAnimator.draw(g, screenWidth / 2, textY);
                } else if (introPhase == 1) {
                    // Each character's name is shown only while it stands still in phase 1 and
                    // only after the animator has finished.
                    char[] text = LangText.getText(131337 + introCharacter);
                    getTitleFont().drawChars(g, text, 0, text.length, screenWidth / 2, textY - getTitleFont().getLineHeight() / 2, 0x1);
                }
                ComponentManager.paintTitles(g);
                break;
            case 2:
                paintPlayField(g);
                ComponentManager.paintTitles(g);
                break;
            case 3:
                paintConfirm(g, true);
                break;
            case 4:
                paintConfirm(g, false);
                break;
        }

    }

    /**
     * Draws the play field dimmed under a centred message panel; pauseMode selects the text id and
     * the corner icons, and the animator is drawn instead until it finishes.
     */
    private void paintConfirm(Graphics g, boolean pauseMode) {
        int left = 0;
        int maxWidth = 0;
        int top = 0;
        int size = 0;
        paintPlayField(g);
        // Built once at screen size and reused on every frame; drawRGB with alpha on blends it
        // over the play field.
        if (shade == null) {
            shade = new int[screenWidth * screenHeight];
            for (int i = 0; i < shade.length; i++) {
                shade[i] = -1442840576;
            }
        }
        g.drawRGB(shade, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
        // For a 240-pixel screen, left is 34 and maxWidth is 240 - 68 = 172, used for the width
        // limit without iconSheet and for centring the animator.
        left = screenWidth / 7;
        maxWidth = screenWidth - (left << 1);
        top = screenHeight / 3;
        size = screenWidth / 3;
        int textY = top + size / 2;
        if (loadingAnimator.finished) {
            char[] text = LangText.getText(pauseMode ? 131335 : 131336);
            int panelWidth;
            if (iconSheet != null) {
                // The panel is as wide as the text plus 20, capped either at the screen width less
                // half of icon frame 1's width or at maxWidth.
                panelWidth = Math.min(screenWidth - iconSheet.getFrameWidth(1) / 2, getTitleFont().charsWidth(text, 0, text.length) + 20);
            } else {
                panelWidth = Math.min(maxWidth, getTitleFont().charsWidth(text, 0, text.length) + 20);
            }
            char[][] wrapText = LangText.wrapText(getTitleFont(), text, panelWidth - 20);
            int panelX = (screenWidth - panelWidth) / 2;
            // Adds 20 above and below the text; two lines of height 14 give 2 * 16 - 2 + 40 = 70.
            int panelHeight = wrapText.length * (getTitleFont().getLineHeight() + 2) - 2 + 20 + 20;
            int panelY = (screenHeight - panelHeight) / 2;
            drawPanel(g, panelX, panelY, panelWidth, panelHeight, 0);
            TextRenderer.drawLines(g, wrapText, 0, wrapText.length, getTitleFont(), screenWidth / 2, textY, 0x2, 3);
            if (iconSheet != null) {
                if (pauseMode) {
                    // The icons sit on the panel's bottom-left and bottom-right corners.
                    iconSheet.paintFrame(g, 0, -1, panelX, panelY + panelHeight);
                    iconSheet.paintFrame(g, 1, -1, panelX + panelWidth, panelY + panelHeight);
                } else {
                    iconSheet.paintFrame(g, 9, -1, panelX, panelY + panelHeight);
                    iconSheet.paintFrame(g, 10, -1, panelX + panelWidth, panelY + panelHeight);
                }
            }
        } else {
            loadingAnimator.draw(g, left + maxWidth / 2, top + size / 2);
        }

        paintMessage(g);
        ComponentManager.paintTitles(g);
    }

    /**
     * Clears the level's sprite slots and text table 2, then loads the click sprite anew so
     * ScorePanel still has one after the level's sheets are dropped.
     */
    protected final void releaseResources() {
        releaseSprites();
        levelSprites = null;
        reticule = null;
        ballRolling = null;
        divebarSprite = null;
        dangerZoneSprite = null;
        hudSprite = null;
        hudAnimator = null;
        shroudSprite = null;
        frameSheet = null;
        offscreen = null;
        ScorePanel.clickSprite = SpriteSet.loadSprite("/ribbon.uspac", "/ribbon.png", null, 0, null);
        Cutscenes.reset();
        LangText.unloadTable(2);
        releaseAll();
    }

    /**
     * Creates the ten game-clock timers before resetting timer 0 and the play state; states 1 and
     * 6 use timer 6 from this set.
     */
    private void resetTimers() {
        GameClock.createTimers(10);
        GameClock.reset(0);
        resetPlay();
    }

    /**
     * Returning to state 2 restores the play soft keys and calls dismiss before timing resumes.
     */
    protected final void resumeTimers() {
        switch(state){
            case 2:
                super.leftSoftKey=null;
                super.rightSoftKey=LangText.getText(11);
                ComponentManager.refreshTitles();
                dismiss();
        }

        releaseAll();
        // add the time spent paused to the accumulated pause time
        if (GameClock.pauseStart != null && GameClock.pauseStart[0] != 0L) {
            // Paused at 10000 and resumed at 13500 adds 3500 to pausedTime[0]; pauseStart[0] back
            // at 0 marks the clock as running.
            GameClock.pausedTime[0] += GameClock.now() - GameClock.pauseStart[0];
            GameClock.pauseStart[0] = 0L;
        }
    }

    /**
     * Stores the new state first, then prepares what that state paints and which soft keys it
     * offers.
     */
    public final void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 1:
                // Every entry to state 1 starts at the first step or page.
                this.page = 0;
                if (currentLevel != 0 && currentLevel != 45) {
                    this.textWidth = screenWidth - 20;
                    char[] text = LangText.getText(tutorialSteps[currentLevel][this.page][1]);
                    this.lines = LangText.wrapText(getTextFont(), text, this.textWidth - 20);
                } else {
                    // The text box fills the screen less a 10-pixel border and 50 pixels at the
                    // bottom, and starts lower by half of frame 10's height.
                    this.boxX = 0x000a;
                    this.boxY = 0x000a + frameSheet.getFrameHeight(10) / 2;
                    this.boxWidth = screenWidth - this.boxX * 2;
                    this.boxHeight = screenHeight - 20 - 30;
                    int textHeight = this.boxHeight - 20;
                    char[] text;
                    if (currentLevel == 0) {
                        text = LangText.getText(131252);
                    } else if (currentLevel == 45) {
                        text = LangText.getText(131319);
                    } else
                        text = null;
                    this.lines = LangText.wrapText(getTextFont(), text, this.boxWidth - 20);
                    // Needs textHeight of at least one spaced line or linesPerPage would be 0;
                    // with boxHeight 270 and line height 14, 250 / 16 gives 15 lines per page.
                    this.linesPerPage = textHeight / (getTextFont().getLineHeight() + 2);
                    // 40 lines at 15 per page give (40 - 1) / 15 = 2, so pages 0, 1 and 2.
                    this.lastPage = (this.lines.length - 1) / this.linesPerPage;
                }
                this.leftSoftKey = LangText.getText(7);
                // The right soft key appears only when more than one step or page exists, so key
                // 22 never has to skip from the last one.
                if (0 == (currentLevel != 0 && currentLevel != 45 ? tutorialSteps[currentLevel].length - 1 : this.lastPage)) {
                    this.rightSoftKey = null;
                } else {
                    this.rightSoftKey = LangText.getText(20);
                }
                ComponentManager.refreshTitles();
                break;
            case 3:
                // Both overlays restart the shared animator, so their panel text waits until it
                // finishes again.
                loadingAnimator.play(0, 0, 0, true);
                this.leftSoftKey = LangText.getText(7);
                // The leave option is offered only below level 45, matching the key 22 check in
                // updateState.
                if (currentLevel < 45) {
                    this.rightSoftKey = LangText.getText(16);
                } else {
                    this.rightSoftKey = null;
                }
                ComponentManager.refreshTitles();
                break;
            case 4:
                loadingAnimator.play(0, 0, 0, true);
                this.leftSoftKey = LangText.getText(7);
                this.rightSoftKey = LangText.getText(16);
                ComponentManager.refreshTitles();
                break;
            case 5:
                this.leftSoftKey = LangText.getText(7);
                this.rightSoftKey = null;
                ComponentManager.refreshTitles();
                // Quick play leaves with the labels set but no high-score entry.
                if (quickPlay) {
                    break;
                }
                // The high-score entry is made only outside quick play.
                addHighScore(getCharBuffer(), totalScore);
                break;
            case 2:
                this.leftSoftKey = null;
                this.rightSoftKey = LangText.getText(11);
                ComponentManager.refreshTitles();
                break;
            case 6:
                this.leftSoftKey = LangText.getText(7);
                this.rightSoftKey = null;
                ComponentManager.refreshTitles();
                // Entering the parade starts from the first character placed off screen on the
                // left.
                this.introPhase = 0;
                this.introCharacter = 0;
                resetBounce();
                break;
            case 0:
            case 7:
                break;
        }

    }

    protected final int getState() {
        return this.state;
    }

    /**
     * Records the pause start only if none is pending, so repeated pause calls keep the earliest
     * time until resumeTimers clears it.
     */
    protected final void pauseTimers() {
        releaseAll();
        if (GameClock.pauseStart != null && GameClock.pauseStart[0] == 0L) {
            GameClock.pauseStart[0] = GameClock.now();
        }
    }

    /**
     * Walks two dash-separated path lists in parallel, so the i-th sprite file pairs with the i-th
     * image entry; an image entry may hold two comma-separated paths, an image and its mask.
     */
    public final void loadResources() {
        levelSprites = new SpriteSet[31];
        int pos=0, nextDelim;
        String uspac="/borbred.uspac-/borbgreen.uspac-/borbdarkgreen.uspac-/borbblue.uspac-/borbwhite.uspac-/borbgray.uspac-/borbfire.uspac-/borbpink.uspac-/borbbrainy.uspac-/borbwild.uspac-/bosssandy.uspac-/bossgeneral.uspac-/bosscyberlump.uspac-/bossempress.uspac-/lump.uspac-/rubberlubber.uspac-/chest.uspac-/cavein.uspac-/caveout.uspac-/whirlpool.uspac-/jellyfish.uspac-/woodencrate.uspac-/mine.uspac-/satellite.uspac-/wormhole.uspac-/pop.uspac-/explosionland.uspac-/explosion.uspac-/bgland.uspac-/bgwater.uspac-/bgspace.uspac-";
        int pos2=0, nextDelim2;
        String png="/borbred.png-/borbgreen.png-/borbdarkgreen.png-/borbblue.png-/borbwhite.png-/borbgray.png-/borbfire.png-/borbpink.png-/borbbrainy.png-/borbwild.png-/bosssandy.png-/bossgeneral.png-/bosscyberlump.png-/bossempress.png-/lump.png-/rubberlubber.png-/chest.png-/cave.png-/cave.png-/whirlpool.png,/whirlpoolmask.png-/jellyfish.png,/jellyfishmask.png-/woodencrate.png-/mine.png-/satellite.png-/wormhole.png,/wormholemask.png-/pop.png-/explosionland.png,/explosionmask.png-/explosion.png,/explosionmask.png-/bgland.png-/bgwater.png-/bgspace.png-";

        for (int i = 0; i < levelSprites.length; i++) {
            // Every entry needs its closing dash, since a missing one makes indexOf return -1 and
            // substring throw.
            nextDelim = uspac.indexOf('-', pos);
            String spriteName = uspac.substring(pos, nextDelim);
            pos = nextDelim+1;
            nextDelim2 = png.indexOf('-', pos2);
            String pngName = png.substring(pos2, nextDelim2);
            pos2 = nextDelim2+1;
            // Only sheets flagged in spritesNeeded are loaded, collecting garbage after each to
            // limit peak memory.
            if (spritesNeeded[i]) {
                levelSprites[i] = SpriteSet.load(spriteName, pngName);
                System.gc();
            }
        }
        // The background is drawn once into a full-screen image, which needs the level's
        // background slot to be flagged in spritesNeeded.
        offscreen = Image.createImage(screenWidth, screenHeight);
        Graphics graphics = offscreen.getGraphics();
        int background = BaseCanvas.getLevelData(currentLevel, 5);
        int backgroundFrame = BaseCanvas.getLevelData(currentLevel, 6);
        levelSprites[background].paintFrame(graphics, backgroundFrame, -1, 0, 0);
        // The background sheet is dropped right after use, since the offscreen image now holds its
        // picture.
        levelSprites[background] = null;
        reticule = SpriteSet.loadSprite("/reticule.uspac", "/reticule.png,/reticuleshadows.png", null, 0, null);
        dangerZoneSprite = SpriteSet.loadSprite("/dangerzone.uspac", "/dangerzone.png,/dangerzonehexagon.png", null, 0, null);
        divebarSprite = SpriteSet.loadSprite("/divebar.uspac", "/divebar.png", null, 0, null);
        hudSprite = SpriteSet.loadSprite("/hud.uspac", "/hud.png", null, 0, null);
        hudAnimator = new Animator(hudSprite, 0);
        shroudSprite = SpriteSet.loadSprite("/shroud.uspac", "/shroud.png", null, 0, null);
        // The box sprites and the click sprite are loaded only if absent, while the arrow sprite
        // is loaded again on every call.
        if (BaseScreen.sprites == null) {
            BaseScreen.sprites = SpriteSet.loadSprite("/box.uspac", "/box.png,/boxmask.png", null, 0, null);
        }
        ScorePanel.arrowSprite = SpriteSet.loadSprite("/arrows.uspac", "/arrows.png", null, 0, null);
        if (ScorePanel.clickSprite == null) {
            ScorePanel.clickSprite = SpriteSet.loadSprite("/ribbon.uspac", "/ribbon.png", null, 0, null);
        }
    }

    /**
     * Loads the rolling-ball sheet with its mask; loadResources and releaseResources leave this
     * slot to the caller.
     */
    public static void loadBallRolling() {
        ballRolling = SpriteSet.loadSprite("/ballrolling.uspac", "/ballrolling.png,/ballrollingmask.png", null, 0, null);
    }

    /**
     * Called on entering state 5 outside quick play, with the name buffer from getCharBuffer and
     * totalScore.
     */
    protected abstract void addHighScore(char[] name, int score);

    protected abstract char[] getCharBuffer();

    public abstract SpriteSet getMenuSprites();

    protected abstract SpriteSet getMenuBackground();

    protected abstract void clearMenuBackground();

    /**
     * Draws one page: with 40 lines and 15 per page, page 2 passes 30 and 30 + min(15, 10) = 40,
     * so the short last page shows only the lines left.
     */
    private void paintIntroText(Graphics g) {
        drawPanel(g, boxX, boxY, boxWidth, boxHeight, 0);
        TextRenderer.drawLines(g, lines, page * linesPerPage, page * linesPerPage + Math.min(linesPerPage, lines.length - page * linesPerPage), getTextFont(), screenWidth / 2, boxY + boxHeight / 2, 0x2, 3);
    }

    public final boolean isQuickPlay() {
        return quickPlay;
    }

    public final void setQuickPlay(boolean quickPlay) {
        this.quickPlay = quickPlay;
    }

    public final void setTutorialEnabled(boolean enabled) {
        tutorialEnabled = enabled;
    }

    // moves the intro character right while it hops
    private void stepBounce() {
        // Each hop takes five ticks: bounceY goes 30, 45, 45, 30, 0 as speedY drops by 15, then
        // speedY resets to 30 on landing, while posX gains 4 per tick, 20 per hop.
        posX += speedX;
        bounceY += speedY;
        if (bounceY > 0) {
            speedY -= 0x0f;
        } else {
            speedY = 30;
        }
    }

    /**
     * Places the character left of x = 0 by its frame width plus x offset, so it enters from fully
     * off screen, and restarts the hop from the ground.
     */
    private void resetBounce() {
        posX = 0 - (iconSheet.getFrameWidth(introCharacter) + iconSheet.getFrameX(introCharacter));
        bounceY = 0;
        speedX = 4;
        speedY = 30;
    }
}
