/*
 * Runs the game's top-level screen as a state machine: onUpdate advances the current state each
 * tick, paintState draws it, and onEnter, onChange, onExit and onPop react to moves between
 * states. Loading states give TimeSlicer a list of asset ids that match the cases of loadAssets,
 * and onUpdate moves on once TimeSlicer.getProgress() returns -4096, while drawLoadingBar shows
 * how far the load has got. Progress and settings are written as two DataOutputStream layouts by
 * saveState and saveSettings, and read back in the same order by loadState and loadSettings from
 * records "a" and "b" in asset steps 10 and 11. The static musicEnabled and fxEnabled flags gate
 * startPlayer, and setSoundFlag keeps them in step with the inherited audio pool. Most data lives
 * in fields reached by casting this to its superclasses, so those fields are shared with the rest
 * of the class chain.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Central game screen handling rendering, input dispatch, and level loading.
 */
public final class GameCanvasScreen extends ProgressBarBase {
    /**
     * Static, so it outlives any one instance; the first pass through state 1 goes to the splash
     * state 14, and every later pass goes straight to state 2.
     */
    private static boolean startedOnce = false;
    /**
     * Read and saved as the last settings value. When true, onChange event 1 loads resource 3
     * instead of saving, and asset step 11 forces language index 1.
     */
    public static boolean soundEnabled = true;
    /**
     * Set once asset step 23 has loaded the effect sounds, so later runs of that step skip the
     * loading loop.
     */
    private boolean fxLoaded = false;
    /**
     * Gates effect ids in startPlayer; written only through setSoundFlag with isMusic false, and
     * saved as the second settings flag.
     */
    public static boolean fxEnabled;
    /**
     * Gates music ids in startPlayer; setSoundFlag with isMusic true also releases every player
     * when this turns false.
     */
    public static boolean musicEnabled;

    /** Labels of the keypad keys. */
    public static final char[][] charNames = {
            "0".toCharArray(), "1".toCharArray(), "2".toCharArray(),
            "3".toCharArray(), "4".toCharArray(), "5".toCharArray(),
            "6".toCharArray(), "7".toCharArray(), "8".toCharArray(),
            "9".toCharArray(), "*".toCharArray(), "#".toCharArray()
    };

    /**
     * Created in asset step 13; returned by getTextFont and used to draw the label above the
     * loading bar.
     */
    private Font2 fontSmall;
    /**
     * Returned by getSmallFont.
     */
    private Font2 fontTiny;
    /**
     * Returned by getTitleFont.
     */
    private Font2 fontLarge;
    /**
     * Returned by getPlayerView; built from the alternate sheet, like the default font set in the
     * same step.
     */
    private Font2 fontMenu;
    /**
     * Saved as the first string of the state record, so it must not be null when saveState runs;
     * initNewGame sets it to an empty array.
     */
    private char[] charBuffer;

    /**
     * Static and loaded only while null in asset step 14, so it is kept and shared across
     * instances.
     */
    private static SpriteSet menuSprites;
    /**
     * Reloaded on every run of asset step 14, unlike menuSprites; clearMenuBackground drops the
     * reference.
     */
    private static SpriteSet menuBackground;
    /**
     * Frames 1, 0 and 2 are the left cap, middle tile and right cap of the loading bar; while this
     * is null no bar is drawn.
     */
    private SpriteSet loadingSprites;

    /**
     * Static handle set by the constructor, so it points at the most recently built screen.
     */
    public static GameCanvasScreen instance = null;
    /**
     * Time stamp set by onTimeStep; -1 means no delayed restart of sound 0 is pending.
     */
    private long lastTouchTime = -1L;

    /**
     * Set by paintState when the splash countdown reaches zero; onUpdate then leaves state 14 for
     * state 2.
     */
    private boolean introDone = false;

    /**
     * Created in asset step 24 and released, with its images, in onChange event 14.
     */
    private Animator logoAnimation = null;
    /**
     * Drawn at the top left of the splash prompt before the player has answered it.
     */
    private Image logoImage = null;
    /**
     * Drawn centred behind the logo animation once splashShown is set.
     */
    private Image backgroundImage = null;
    /**
     * Becomes true when the splash prompt is answered with key 21 or 22 in state 14; until then
     * the prompt is painted.
     */
    private boolean splashShown = false;
    /**
     * Counted down once per paint after the prompt is answered; at zero the splash tune is
     * released and introDone is set.
     */
    private int splashTimer = 50;

    /**
     * The arrays are sized here to match the save layout: 28 completion flags, 45 level scores and
     * 15 awards. loadState and saveState loop over these lengths, so resizing one changes the
     * record format and old records stop lining up.
     */
    public GameCanvasScreen() {
        super();
        ((BaseScreen) this).completed = new boolean[28];
        ((ScorePanel) this).scores = new int[45];
        ((ScorePanel) this).achieved = new boolean[15];
        // Set last, after the arrays exist, so code reaching the screen through instance sees them
        // ready.
        instance = this;
    }

    /**
     * Reads record "a" in the exact order saveState writes it. Fields are assigned as they are
     * read, so a record that ends early leaves the earlier fields loaded and the rest unchanged,
     * and the exception is rethrown unchecked. The high score arrays are rebuilt to the count
     * found in the stream, while the progress arrays keep their constructor sizes.
     */
    public final void loadState(DataInputStream stream) {
        try {
            // In demo mode nothing is read, which matches saveState writing nothing.
            if (((Engine) this).isDemoMode()) {
                return;
            }

            // First value in the record.
            this.charBuffer = stream.readUTF().toCharArray();

            // Number of name and score pairs that follow; a saved count of 0 gives empty arrays.
            int entryCount = stream.readInt();

            ((HighScores) this).names = new char[entryCount][];
            ((HighScores) this).setScores(new int[entryCount]);

            for (int i = 0; i < entryCount; ++i) {
                ((HighScores) this).names[i] = stream.readUTF().toCharArray();
                ((HighScores) this).scores[i] = stream.readInt();
            }

            ((Engine) this).savedCode = stream.readUTF().toCharArray();
            ((Engine) this).savedValue = stream.readInt();
            ((HighScores) this).currentRank = stream.readInt();
            ((PlayField) this).currentLevel = stream.readInt();
            // 45 equals the number of level score slots, so a stored level of 45 is wrapped back
            // to the first level.
            if (((PlayField) this).currentLevel == 45) {
                ((PlayField) this).currentLevel = 0;
            }

            ((PlayField) this).highestUnlockedLevel = stream.readInt();
            ((PlayField) this).selectedLevel = stream.readInt();

            // The bounds come from the arrays, not the stream, so the record must hold exactly 28
            // flags here, then 45 ints and 15 flags below.
            for (int i = 0; i < ((BaseScreen) this).completed.length; ++i) {
                ((BaseScreen) this).completed[i] = stream.readBoolean();
            }

            for (int i = 0; i < ((ScorePanel) this).scores.length; ++i) {
                ((ScorePanel) this).scores[i] = stream.readInt();
            }

            for (int i = 0; i < ((ScorePanel) this).achieved.length; ++i) {
                ((ScorePanel) this).achieved[i] = stream.readBoolean();
            }

            ((ScorePanel) this).achievedCount = stream.readInt();
            ((PagedListScreen) this).needsRedraw = stream.readBoolean();
        } catch (Throwable thrown) {
            // rethrow never returns normally; writing throw only lets the compiler see that this
            // path ends.
            throw rethrow(thrown);
        }
    }

    /**
     * The order must match saveSettings: music flag, effects flag, vibrationOn, language index,
     * soundEnabled.
     */
    public final void loadSettings(DataInputStream stream) {
        try {
            // The first flag is music. setSoundFlag is used instead of a plain assignment so that
            // turning music off also releases the players.
            this.setSoundFlag(stream.readBoolean(), true);
            // The second flag is effects.
            this.setSoundFlag(stream.readBoolean(), false);
            ((BaseScreen) this).vibrationOn = stream.readBoolean();
            LangText.setLangIndex(stream.readInt());
            LangText.setLangIndex(1);
            // Last value of the record; a shorter record throws here, and asset step 11 swallows
            // that exception after the earlier values are set.
            soundEnabled = stream.readBoolean();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns false in demo mode, so nothing is stored. Otherwise the layout is charBuffer, score
     * count, name and score pairs, savedCode, savedValue, currentRank, the three level ints, 28
     * progress flags, 45 level scores, 15 awards, achievedCount and needsRedraw.
     */
    public final boolean saveState(DataOutputStream stream) {
        try {
            if (((Engine) this).isDemoMode()) {
                return false;
            }

            stream.writeUTF(new String(this.charBuffer));
            // A null high score array is written as a count of 0, which loadState reads back as
            // empty arrays.
            stream.writeInt(((HighScores) this).scores == null ? 0 : ((HighScores) this).scores.length);

            int max = (((HighScores) this).scores == null ? 0 : ((HighScores) this).scores.length);

            for (int i = 0; i < max; ++i) {
                // names must have at least as many entries as scores, since both are indexed by
                // the same i.
                stream.writeUTF(new String(((HighScores) this).names[i]));
                stream.writeInt(((HighScores) this).scores[i]);
            }

            // A null savedCode is replaced by an empty array so writeUTF gets a string;
            // handleCommand "#3000" sets it to null just before saving.
            if (((Engine) this).savedCode == null) {
                ((Engine) this).savedCode = new char[0];
            }

            stream.writeUTF(new String(((Engine) this).savedCode));
            stream.writeInt(((Engine) this).savedValue);
            stream.writeInt(((HighScores) this).currentRank);
            stream.writeInt(((PlayField) this).currentLevel);
            stream.writeInt(((PlayField) this).highestUnlockedLevel);
            stream.writeInt(((PlayField) this).selectedLevel);

            // These three loops mirror loadState field for field and must keep its order.
            for (int i = 0; i < ((BaseScreen) this).completed.length; ++i) {
                stream.writeBoolean(((BaseScreen) this).completed[i]);
            }

            for (int i = 0; i < ((ScorePanel) this).scores.length; ++i) {
                stream.writeInt(((ScorePanel) this).scores[i]);
            }

            for (int i = 0; i < ((ScorePanel) this).achieved.length; ++i) {
                stream.writeBoolean(((ScorePanel) this).achieved[i]);
            }

            stream.writeInt(((ScorePanel) this).achievedCount);
            stream.writeBoolean(((PagedListScreen) this).needsRedraw);
            // true tells the caller data was written; the demo branch above returns false.
            return true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes five values in the order loadSettings reads them; music and effects come from the
     * static flags, so every instance writes the same values.
     */
    public final boolean saveSettings(DataOutputStream stream) {
        try {
            stream.writeBoolean(musicEnabled);
            stream.writeBoolean(fxEnabled);
            stream.writeBoolean(((BaseScreen) this).vibrationOn);
            stream.writeInt(LangText.getLangIndex());
            stream.writeBoolean(soundEnabled);
            return true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs once per tick: refreshes the screen size, lets TimeSlicer run its queued work, then
     * acts on peekState. Loading states 1, 2, 3, 8, 9, 10 and 11 wait until getProgress returns
     * -4096 and then choose the next state; 4 and 6 hand control to ComponentManager, 7 updates
     * play, 12 and 13 run the list screens and 14 runs the splash.
     */
    public final void onUpdate() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Pumped before the state switch, so the progress tests below already include this tick's
        // work.
        TimeSlicer.pump();

        // lastTouchTime is set in onTimeStep. About 500 ms later, sound event 0 is replayed
        // once on the menu state, and only when ComponentManager is not in states 1 to 3.
        // Resetting it to -1 keeps this from repeating.
        if (this.lastTouchTime != -1L
                && System.currentTimeMillis() - this.lastTouchTime > 500L) {

            if (this.peekState() == 4
                    && ComponentManager.getState() != 3
                    && ComponentManager.getState() != 2
                    && ComponentManager.getState() != 1) {

                this.startPlayer(0, 0);
            }

            this.lastTouchTime = -1L;
        }

        switch (this.peekState()) {

            // State 0 only moves on to the first loading state.
            case 0:
                this.changeState(1);
                return;

            case 1:
                // -4096 is the value every loading state here treats as finished; drawLoadingBar
                // also stops drawing on it.
                if (TimeSlicer.getProgress() == -4096) {
                    // Only the first load shows the splash state 14; afterwards startedOnce sends
                    // this straight to state 2.
                    if (!startedOnce) {
                        this.changeState(14);
                        startedOnce = true;
                    } else {
                        this.changeState(2);
                    }
                    return;
                }
                break;

            case 2:
            case 9:
                // States 2 and 9 share this check and both go to the menu state 4 when loaded.
                if (TimeSlicer.getProgress() == -4096) {
                    this.changeState(4);
                    return;
                }
                break;

            case 3:
                if (TimeSlicer.getProgress() == -4096) {
                    this.changeState(4);
                    return;
                }
                break;

            case 4:
            case 6:
                ComponentManager.update();
                return;

            case 7:
                this.updateState(50);
                return;

            case 8:
                // Level loading leads to play state 7. Unlike its neighbours this case has no
                // return and falls out of the switch, which has the same effect since nothing
                // follows.
                if (TimeSlicer.getProgress() == -4096) {
                    this.changeState(7);
                }
                break;

            case 10:
                if (TimeSlicer.getProgress() == -4096) {
                    this.changeState(4);
                    return;
                }
                break;

            case 11:
                if (TimeSlicer.getProgress() == -4096) {
                    // needsRedraw false goes to the scrolling state 13 with text 7 on the left
                    // soft key; true goes to the list state 12.
                    if (!this.needsRedraw) {
                        this.leftSoftKey = LangText.getText(7);
                        ComponentManager.refreshTitles();
                        this.changeState(13);
                    } else {
                        this.changeState(12);
                    }
                    return;
                }
                break;

            case 12:
                this.handleInput();
                return;

            case 13:
                this.updateScroll();
                return;

            case 14:
                // introDone is set in paintState, so the move to state 2 happens on the update
                // after the countdown ends.
                if (this.introDone) {
                    this.changeState(2);
                    return;
                }

                // Until an answer is given, keys 21 and 22 are polled each tick: 21 turns music on
                // and plays sound 22, and 22 turns both music and effects off.
                if (!this.splashShown) {

                    if (this.wasKeyPressed(21)) {
                        this.splashShown = true;
                        // Turning music off first calls releaseAll, so nothing plays when it is
                        // switched back on for the splash tune.
                        this.setSoundFlag(false, true);
                        this.setSoundFlag(true, true);
                        this.startPlayer(22, 0);
                    } else if (this.wasKeyPressed(22)) {
                        this.splashShown = true;
                        this.setSoundFlag(false, true);
                        // Effects are switched off only on this branch; the key 21 branch leaves
                        // fxEnabled as it was loaded from settings.
                        this.setSoundFlag(false, false);
                    }
                }
                return;

            default:
                break;
        }
    }

    /**
     * Draws by the same state numbers as onUpdate: loading states fill the screen and draw the
     * progress bar, 4 and 6 defer to ComponentManager, 7, 12 and 13 to their own painters and 14
     * to the splash. State 0 and any unknown state draw nothing.
     */
    public final void paintState(Graphics graphics) {
        int state;

        switch (state = this.peekState()) {

            case 0:
                return;

            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
                // Only state 1 fills with 0; the other loading states fill with 32959, and all of
                // them then draw the bar over the fill.
                if (state != 1) {
                    graphics.setColor(32959);
                    graphics.fillRect(0, 0, this.width, this.height);
                    this.drawLoadingBar(graphics, state);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, this.height);
                    this.drawLoadingBar(graphics, state);
                }
                return;

            case 4:
            case 6:
                ComponentManager.paint(graphics);
                return;

            case 7:
                this.paintScreen(graphics);
                return;

            case 12:
                this.paintList(graphics);
                return;

            case 13:
                this.paintScrolling(graphics);
                return;

            case 14:
                // This fill is covered at once by the full-screen fill with 0 in both branches
                // below.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.width, this.height);

                if (this.splashShown) {

                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, this.height);
                    // Anchor 3 is horizontal centre plus vertical centre, so the image sits on the
                    // middle of the screen.
                    graphics.drawImage(this.backgroundImage, this.width >>> 1, this.height >>> 1, 3);

                    this.logoAnimation.draw(graphics, 0, this.width >>> 1, this.height >>> 1, false);

                    // Advance the logo animation until it reaches its last frame
                    Animator logo = this.logoAnimation;
                    // The frame index stops moving once it reaches the last frame, sizes minus
                    // one. If it ever passes the end it wraps to 0 and playing is cleared, which
                    // also stops it advancing.
                    if (logo.frames[0] != logo.animData.sizes[0] - 1) {
                        if (logo.playing[0]) {
                            logo.frames[0]++;
                            if (logo.frames[0] >= logo.animData.sizes[0]) {
                                logo.frames[0] = 0;
                                logo.playing[0] = false;
                            }
                        }
                    }

                    // The countdown runs once per paint, not once per update. The splash therefore
                    // lasts 50 painted frames, then onUpdate moves to state 2.
                    this.splashTimer--;
                    // releasePlayer(22) stops the splash tune started in onUpdate, and introDone
                    // hands the move out of state 14 to onUpdate.
                    if (this.splashTimer == 0) {
                        this.releasePlayer(22);
                        this.introDone = true;
                    }

                } else {

                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.width, this.height);
                    graphics.drawImage(this.logoImage, 0, 0, 0);
                    graphics.setColor(16777215);

                    // Text 21 plus a question mark is drawn 25 pixels above the bottom edge;
                    // anchor 1 | 32 means horizontal centre and bottom.
                    graphics.drawString(
                            new String(LangText.getText(21)) + "?",
                            this.width >>> 1,
                            this.height - 25,
                            1 | 32);

                    // Anchors 4 | 32 and 8 | 32 put texts 27 and 28 in the bottom left (10 pixels
                    // in) and bottom right corners.
                    graphics.drawString(
                            new String(LangText.getText(27)),
                            10,
                            this.height,
                            4 | 32);

                    graphics.drawString(
                            new String(LangText.getText(28)),
                            this.width,
                            this.height,
                            8 | 32);
                }
                return;

            default:
                break;
        }
    }

    /**
     * Draws the bar at 80 percent of the screen height, starting at 15 percent of the width and
     * spanning 70 percent of it, with the loading label above. Sizes are taken at ten times scale
     * before dividing: height 320 gives 3200 and a bar top of 256, and width 240 gives 2400, barX
     * 36 and barWidth 168.
     */
    private void drawLoadingBar(Graphics graphics, int state) {
        int progress;
        // Nothing is drawn once progress is -4096 or before loadingSprites is loaded.
        if ((progress = TimeSlicer.getProgress()) != -4096 && this.loadingSprites != null) {
            int scaledHeight = ((Screen) this).height * 1000 / 100;
            int barY = scaledHeight * 80 / 1000;
            // The label needs text table 0; state 1 never shows it, and states 9 and 10 unload
            // table 0 when entered.
            if (state != 1 && LangText.isTableLoaded(0)) {
                char[] text = LangText.getText(0);
                graphics.setColor(0);

                this.fontSmall.drawChars(graphics, text, 0, text.length,
                        ((Screen) this).width / 2 - this.fontSmall.charsWidth(text, 0, text.length) / 2,
                        barY - this.fontSmall.getHeight(), 4 | 16);
            }

            int scaledWidth = ((Screen) this).width * 1000 / 100;
            // The label is drawn with its top at barY minus the font height, so its bottom ends at
            // barY; the bar starts one pixel below that.
            barY++;
            int barX = scaledWidth * 15 / 1000;
            int barWidth = scaledWidth * 70 / 1000;
            int barHeight = this.loadingSprites.getFrameHeight(0);

            // Clip the bar to the loaded fraction; progress is 12-bit fixed point
            graphics.setClip(barX, barY, FixedPointMath.multiply(barWidth << 12, progress) >> 12, barHeight);

            // All caps and tiles are drawn at full width; the clip set above hides whatever lies
            // past the loaded fraction.
            int leftWidth = this.loadingSprites.getFrameWidth(1);
            int rightWidth = this.loadingSprites.getFrameWidth(2);
            int middleWidth = this.loadingSprites.getFrameWidth(0);

            this.loadingSprites.paintFrame(graphics, 1, -1, barX, barY);

            // Middle tiles fill whole multiples of their width between the caps: barWidth 168 with
            // caps of 8 and a tile of 10 gives 152 pixels and 15 tiles, leaving 2 pixels.
            int middleCount = (barWidth - leftWidth - rightWidth) / middleWidth;
            for (int i = 0; i < middleCount; ++i) {
                this.loadingSprites.paintFrame(graphics, 0, -1,
                        barX + leftWidth + middleWidth * i,
                        barY);
            }

            // One more middle tile, placed rightWidth before the right cap, covers the gap the
            // integer division above leaves.
            this.loadingSprites.paintFrame(graphics, 0, -1,
                    barX + barWidth - (rightWidth << 1),
                    barY);

            // The right cap ends flush with the right end of the bar.
            this.loadingSprites.paintFrame(graphics, 2, -1,
                    barX + barWidth - rightWidth,
                    barY);
        }
    }

    /**
     * On being hidden during play (state 7, level state 2, mode not 6), state 6 is pushed on top,
     * so play does not continue at once when it is shown again.
     */
    public final void onPause() {
        ((AudioPlayerPool) this).releaseAll();

        // releaseAll above runs in every case; the pause state 6 is pushed only when all three
        // checks here hold.
        if (((StateStack) this).peekState() == 7 && ((LevelScreen) this).getState() == 2
                && ((PlayField) this).getMode() != 6) {

            ((StateStack) this).push(6);
        }
    }

    /**
     * Shifts every GameClock start time by elapsed. Running end times are either moved to now +
     * elapsed or shifted by elapsed, and an end time of 0 is left unchanged.
     */
    public final void onTimeStep(long now, long elapsed) {
        // Arms the delayed restart of sound 0 in onUpdate; releaseAll below stops whatever was
        // playing.
        this.lastTouchTime = System.currentTimeMillis();
        ((AudioPlayerPool) this).releaseAll();

        if (GameClock.startTimes != null) {
            for (int i = 0; i < GameClock.startTimes.length; i++) {
                GameClock.startTimes[i] += elapsed;
                if (GameClock.endTimes[i] != 0L) {
                    // A clock whose end is still ahead of now gets its end set to now + elapsed;
                    // one already past is shifted like its start. With now 1000 and elapsed 200,
                    // an end of 1500 becomes 1200 and an end of 900 becomes 1100.
                    if (now < GameClock.endTimes[i]) {
                        GameClock.endTimes[i] = now + elapsed;
                    } else {
                        GameClock.endTimes[i] += elapsed;
                    }
                }
            }
        }
    }

    /**
     * Audio is released before both records are written, settings first and then progress.
     */
    public final void onStop() {
        ((AudioPlayerPool) this).releaseAll();
        ((PersistentCanvas) this).writeSettings(-1);
        ((PersistentCanvas) this).writeState(-1);
    }

    /**
     * Acts on registered command strings: "#3000" clears savedCode and saves, most others go to
     * PlayField.runCommand unchanged, and any string starting with "#7268" is forwarded too, which
     * covers "#72680" to "#72688" registered in asset step 18.
     */
    public final void handleCommand(String command) {
        if (command.equals("#3000")) {
            ((Engine) this).savedCode = null;
            ((PersistentCanvas) this).writeState(-1);
        } else if (command.equals("#6736")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#4796")) {
            ;
        } else if (command.equals("#7973")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7971")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7972")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7978")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7976")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7974")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7977")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#9466")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#9400")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#7267")) {
            ((PlayField) this).runCommand(command);
        } else if (command.equals("#1111")) {
            ;
        } else if (command.equals("#6679")) {
            ((PlayField) this).runCommand(command);
        } else if (command.startsWith("#7268")) {
            ((PlayField) this).runCommand(command);
        }
    }

    /**
     * Prepares each state on entry; loading states give TimeSlicer the list of asset ids for that
     * load, and other states set soft keys or load a resource.
     */
    public final void onEnter(int state) {
        switch (state) {
            case 1:
                // State 1 also makes this screen TimeSlicer's sink; it is the first loading state
                // entered, so the sink is set before any later list.
                TimeSlicer.setSink(this);
                // Startup list: step 1 seeds default progress and high scores before steps 11 and
                // 10 read the saved settings and state over them, and step 24 loads the splash
                // images last.
                TimeSlicer.setData(new int[]{14, 12, 13, 9, 1, 11, 10, 15, 0, 5, 2, 3, 4, 17, 24});
                return;
            case 2:
            case 3:
                ((Screen) this).leftSoftKey = null;
                ((Screen) this).rightSoftKey = null;
                // The soft key labels were cleared above so no commands show while this loads.
                TimeSlicer.setData(new int[]{22, 3, 4});
                return;
            case 4:
                // In demo mode progress and awards are wiped every time the menu is entered, so
                // nothing carries over between games.
                if (((Engine) this).isDemoMode()) {
                    resetProgress();
                    resetAwards();
                }

                // While a game is in progress the menu loads resource 5 and returns; otherwise
                // nothing else is done here.
                if (((LevelScreen) this).gameInProgress) {
                    ComponentManager.loadResource(5);
                    return;
                }
                break;
            case 6:
                ComponentManager.loadResource(23);
                return;
            // Entering play resets the level screen to its state 0.
            case 7:
                ((LevelScreen) this).setState(0);
                return;
            case 8:
                // Level load list; among others, step 18 loads the play sprites and commands and
                // step 20 loads currentLevel.
                TimeSlicer.setData(new int[]{8, 6, 7, 20, 18, 21, 23, 16});
                break;
            case 9:
            case 10:
                // Text table 0 is dropped here, so drawLoadingBar shows no label in states 9 and
                // 10.
                LangText.unloadTable(0);
                TimeSlicer.setData(new int[]{0, 22, 3, 4});
                return;
            case 11:
                TimeSlicer.setData(new int[]{19, 16});
                return;
            // The list state shows texts 7 and 8 on the soft keys.
            case 12:
                ((Screen) this).leftSoftKey = LangText.getText(7);
                ((Screen) this).rightSoftKey = LangText.getText(8);
                ComponentManager.refreshTitles();
                return;
            default:
                break;
        }
    }

    /**
     * Handles events raised during state changes; eventId selects the action, and stateId is only
     * checked by events 4 and 7.
     */
    public final void onChange(int eventId, int stateId) {
        switch (eventId) {
            case 1:
                // Nothing happens until a language is chosen (index not -1). With soundEnabled the
                // next step is resource 3; otherwise both records are saved and the main menu
                // opens, or resource 22 loads if a save fails. The && skips writeSettings when
                // writeState fails.
                if (LangText.getLangIndex() != -1) {
                    if (soundEnabled) {
                        ComponentManager.loadResource(3);
                    } else if (((PersistentCanvas) this).writeState(-1) && ((PersistentCanvas) this).writeSettings(-1)) {
                        ScriptScreen.goBackToMainMenu();
                    } else {
                        ComponentManager.loadResource(22);
                    }
                }
                return;
            case 2:
                ComponentManager.loadResource(4);
                ((LevelScreen) this).setQuickPlay(false);
                break;
            case 3:
                ComponentManager.loadResource(4);
                this.startPlayer(0, 0);
                return;
            // Ends the running game and restarts the script screen; audio is released unless the
            // target state is 9.
            case 4:
                ScriptScreen.restart();
                ((LevelScreen) this).gameInProgress = false;
                if (stateId != 9) {
                    ((AudioPlayerPool) this).releaseAll();
                    return;
                }
                break;
            case 6:
                ComponentManager.unload();
                return;
            case 7:
                // Level resources are freed unless the target state is 7.
                if (stateId != 7) {
                    ((LevelScreen) this).releaseResources();
                    return;
                }
                break;
            case 9:
                this.startPlayer(0, 0);
                ComponentManager.loadResource(10);
                return;
            case 10:
                ComponentManager.loadResource(1);
                return;
            case 12:
                ((PagedListScreen) this).unload();
                return;
            // Leaving the splash drops its images and gives the animation's images back to
            // SpriteCache, then saves with the same resource 3 or 22 choice as event 1.
            case 14:
                this.logoImage = null;
                this.backgroundImage = null;

                if (this.logoAnimation != null) {
                    Animator logo = this.logoAnimation;

                    SpriteCache.release(logo.images);
                    logo.animData = null;
                    logo.images = null;
                    this.logoAnimation = null;
                }

                if (((PersistentCanvas) this).writeState(-1) && ((PersistentCanvas) this).writeSettings(-1)) {
                    ComponentManager.loadResource(3);
                    return;
                }

                ComponentManager.loadResource(22);
                return;
            default:
                break;
        }
    }

    /**
     * Pauses the level timers when state 7 is left; onPop with state 7 resumes them.
     */
    public final void onExit(int stateId) {
        switch (stateId) {
            case 7:
                ((LevelScreen) this).pauseTimers();
            default:
                break;
        }
    }

    /**
     * Resumes the timers that onExit paused when called with state 7.
     */
    public final void onPop(int stateId) {
        switch (stateId) {
            case 7:
                ((LevelScreen) this).resumeTimers();
            default:
                break;
        }
    }

    /**
     * Runs one loading step per id and returns true. Ids without a case go to
     * LevelScreen.handleAction and ScriptScreen.handleCommand, joined by a non-short-circuit |, so
     * both are always called and either one may report success.
     */
    public final boolean loadAssets(int assetId) {
        boolean result = true;
        switch (assetId) {
            case 0:
                LangText.loadTable(0, "/text_.utf8");
                break;
            // Step 1 turns all sound off, registers "#3000" and "#6736", resets audio and seeds a
            // fresh game.
            case 1: {
                this.setSoundFlag(false, true);
                this.setSoundFlag(false, false);
                ((SpriteBase) this).registerCommand("#3000");
                ((SpriteBase) this).registerCommand("#6736");
                BaseController.resetAudio();
                this.initNewGame();
                break;
            }
            case 2: {
                // Each row is a resource path and its MIME type; an empty path means no sound for
                // that id.
                GameData.soundFiles[0][0] = "/main.mid";
                GameData.soundFiles[0][1] = "audio/midi";
                GameData.soundFiles[1][0] = "";
                GameData.soundFiles[1][1] = "audio/midi";
                GameData.soundFiles[2][0] = "/win.mid";
                GameData.soundFiles[2][1] = "audio/midi";
                GameData.soundFiles[3][0] = "/lose.mid";
                GameData.soundFiles[3][1] = "audio/midi";
                GameData.soundFiles[4][0] = "";
                GameData.soundFiles[4][1] = "audio/x-wav";
                GameData.soundFiles[5][0] = "/match.wav";
                GameData.soundFiles[5][1] = "audio/x-wav";
                GameData.soundFiles[6][0] = "/divebar.wav";
                GameData.soundFiles[6][1] = "audio/x-wav";
                GameData.soundFiles[7][0] = "";
                GameData.soundFiles[7][1] = "audio/x-wav";
                GameData.soundFiles[8][0] = "";
                GameData.soundFiles[8][1] = "audio/x-wav";
                GameData.soundFiles[9][0] = "";
                GameData.soundFiles[9][1] = "audio/x-wav";
                GameData.soundFiles[10][0] = "";
                GameData.soundFiles[10][1] = "audio/x-wav";
                GameData.soundFiles[11][0] = "";
                GameData.soundFiles[11][1] = "audio/x-wav";
                GameData.soundFiles[12][0] = "";
                GameData.soundFiles[12][1] = "audio/x-wav";
                GameData.soundFiles[13][0] = "";
                GameData.soundFiles[13][1] = "audio/x-wav";
                GameData.soundFiles[14][0] = "/envsea.mid";
                GameData.soundFiles[14][1] = "audio/midi";
                GameData.soundFiles[15][0] = "/envland.mid";
                GameData.soundFiles[15][1] = "audio/midi";
                GameData.soundFiles[16][0] = "/envspace.mid";
                GameData.soundFiles[16][1] = "audio/midi";
                GameData.soundFiles[17][0] = "/blow.wav";
                GameData.soundFiles[17][1] = "audio/x-wav";
                GameData.soundFiles[18][0] = "/crack.wav";
                GameData.soundFiles[18][1] = "audio/x-wav";
                GameData.soundFiles[19][0] = "/whirlpool.wav";
                GameData.soundFiles[19][1] = "audio/x-wav";
                GameData.soundFiles[20][0] = "/wormhole.wav";
                GameData.soundFiles[20][1] = "audio/x-wav";
                GameData.soundFiles[21][0] = "/powerup.wav";
                GameData.soundFiles[21][1] = "audio/x-wav";
                // One slot more than the table has rows, so the extra tune loaded at id 22 below
                // gets a player slot when the table has 22 rows.
                int audioCount = GameData.soundFiles.length + 1;
                this.playerCount = audioCount;
                this.players = new Player[audioCount];
                this.audioData = new byte[audioCount][];
                this.mimeTypes = new String[audioCount];
                this.loopCounts = new int[audioCount];
                this.volumes = new int[audioCount];

                int index;
                // Every sound plays once at full volume unless changed below.
                for (index = 0; index < audioCount; ++index) {
                    this.loopCounts[index] = 1;
                    this.volumes[index] = 100;
                }

                // A loop count of -1 repeats without end; ids 0, 1, 14, 15 and 16 loop, the rest
                // play once.
                this.loopCounts[0] = -1;
                this.loopCounts[1] = -1;
                this.loopCounts[15] = -1;
                this.loopCounts[14] = -1;
                this.loopCounts[16] = -1;
                this.lock = new Object();

                for (index = 0; index < GameData.musicIds.length - 1; ++index) {
                    int soundId = GameData.musicIds[index];
                    String path = GameData.soundFiles[soundId][0];
                    String type = GameData.soundFiles[soundId][1];
                    if (path != "" && !this.isPrepared(soundId)) {
                        this.loadPlayerFromResource(path, type, soundId);
                    }
                }

                // Ids 5 to 12 are loaded as one block, and only when id 5 has a path and is not
                // yet prepared.
                if (GameData.soundFiles[5][0] != "" && !this.isPrepared(5)) {
                    for (index = 5; index < 13; ++index) {
                        this.loadPlayerFromResource(GameData.soundFiles[index][0], GameData.soundFiles[index][1], index);
                    }
                }

                // The splash tune is at id 22, which onUpdate plays and paintState releases.
                this.loadPlayerFromResource("/sound1.mid", "audio/midi", 22);
                break;
            }
            case 3:
                LangText.loadTable(1, "/text_.utf8");
                break;
            case 4:
                ScriptScreen.showMainMenu();
                break;
            case 6:
                LangText.loadTable(2, "/text_.utf8");
                break;
            case 8: {
                ((PersistentCanvas) this).writeState(-1);
                break;
            }
            case 9:
                ((Engine) this).demoMode = ((MIDlet) AppHolder.midlet).getAppProperty("UNITYDEMOMODE") != null;
                break;
            case 10: {
                byte[] record;
                // Saved progress is record "a". A missing record keeps the defaults from step 1,
                // and a failing read is ignored after whatever was read before the failure.
                if ((record = PersistentCanvas.readRecord("a")) != null) {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                    DataInputStream dataStream = new DataInputStream(byteStream);

                    try {
                        try {
                            this.loadState(dataStream);
                        } finally {
                            dataStream.close();
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Set even when no record was found, so the flag means the step ran, not that data
                // was read.
                this.stateLoaded = true;
                break;
            }
            case 11: {
                byte[] record;
                if ((record = PersistentCanvas.readRecord("b")) != null) {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                    DataInputStream dataStream = new DataInputStream(byteStream);

                    try {
                        try {
                            this.loadSettings(dataStream);
                        } finally {
                            dataStream.close();
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Set whether or not a settings record was found.
                this.settingsLoaded = true;
                // With soundEnabled set, the language is forced to index 1 after the settings are
                // read.
                if (soundEnabled) {
                    LangText.setLangIndex(1);
                }
                break;
            }
            case 12:
                LangText.loadLangCodes();
                break;
            case 13: {
                // With a soft-key mode set, fonts draw soft-key glyphs through drawGlyph on this
                // screen, using the softkeys.png image loaded below.
                if (SoftkeyConfig.mode != -1) {
                    Font2.glyphRenderer = this;
                }

                ((SpriteBase) this).setDefaultFont(new Font2(9, GameData.altFontSheet));
                this.fontSmall = new Font2(0, GameData.fontSheet);
                this.fontLarge = new Font2(74, GameData.fontSheet);
                this.fontTiny = new Font2(9, GameData.fontSheet);
                this.fontMenu = new Font2(9, GameData.altFontSheet);
                if (SoftkeyConfig.mode != -1) {
                    ImageHolder.softkeyImage = ResourceLoader.loadImage("/softkeys.png");
                }
                break;
            }
            case 14:
                SplashLogo.load("/iplay.png");
                // Menu, box and ribbon sprites load only while null, but the menu background is
                // reloaded on each run.
                if (menuSprites == null) {
                    menuSprites = SpriteSet.load(
                            "/menu.uspac",
                            "/menu.png");
                }

                menuBackground = SpriteSet.load(
                        "/menubg.uspac",
                        "/menubackground.png");

                if (BaseScreen.sprites == null) {
                    BaseScreen.sprites = SpriteSet.loadSprite(
                            "/box.uspac",
                            "/box.png,/boxmask.png",
                            null, 0, null);
                }

                if (ScorePanel.clickSprite == null) {
                    ScorePanel.clickSprite = SpriteSet.loadSprite(
                            "/ribbon.uspac",
                            "/ribbon.png",
                            null, 0, null);
                }

                // A collection runs after the large sprite sets are loaded and before the loading
                // bar sprites are read.
                System.gc();
                this.loadingSprites = SpriteSet.load(
                        "/loading.uspac",
                        "/loading.png");
                break;
            case 15:
                // Without several profiles the language is fixed to index 1.
                if (!ScriptScreen.hasMultipleProfiles()) {
                    LangText.setLangIndex(1);
                }
                break;
            case 16:
            case 21:
                break;
            case 17:
                LevelLoader.prepare();
                break;
            case 18: {
                ((SpriteBase) this).registerCommand("#7973");
                ((SpriteBase) this).registerCommand("#7971");
                ((SpriteBase) this).registerCommand("#9466");
                ((SpriteBase) this).registerCommand("#9400");
                ((SpriteBase) this).registerCommand("#7972");
                ((SpriteBase) this).registerCommand("#7978");
                ((SpriteBase) this).registerCommand("#7976");
                ((SpriteBase) this).registerCommand("#7974");
                ((SpriteBase) this).registerCommand("#7977");
                ((SpriteBase) this).registerCommand("#7267");
                ((SpriteBase) this).registerCommand("#6679");

                // Registers "#72680" to "#72688", which handleCommand matches with startsWith.
                for (int i = 0; i < 9; ++i) {
                    ((SpriteBase) this).registerCommand("#7268" + i);
                }

                ((LevelScreen) this).loadResources();
                LevelScreen.iconSheet = SpriteSet.loadSprite(
                        "/characters.uspac",
                        "/characters01.png,/characters02.png",
                        null, 0, null);

                LevelScreen.stageSprite = SpriteSet.loadSprite(
                        "/credits.uspac",
                        "/credits.png",
                        null, 0, null);

                LevelScreen.frameSheet = SpriteSet.loadSprite(
                        "/bubble.uspac",
                        "/bubble.png",
                        null, 0, null);

                LevelScreen.auxSprite = SpriteSet.loadSprite(
                        "/effect.uspac",
                        "/effect.png",
                        null, 0, null);

                LevelScreen.hudPanel =
                        new Animator(LevelScreen.auxSprite, 0);

                LevelScreen.loadBallRolling();
                Board.init();
                // The old set is dropped before the reload, so it can be collected while the new
                // one loads.
                Particles.sprites = null;
                Particles.sprites = SpriteSet.loadSprite(
                        "/particles.uspac",
                        "/particles.png",
                        null, 0, null);
                break;
            }
            case 19:
                // Ten timers are created before the paged list loads.
                GameClock.createTimers(10);
                ((PagedListScreen) this).load();
                break;
            case 20:
                // Uses currentLevel as loaded or set, which loadState wraps from 45 back to 0.
                LevelLoader.loadLevel(((PlayField) this).currentLevel);
                ((PlayField) this).startLevel();
                break;
            case 23:
                // Effect sounds load only on the first run of this step; fxLoaded makes later runs
                // do nothing.
                if (!this.fxLoaded) {
                    for (int i = 0; i < GameData.effectIds.length; ++i) {
                        int soundId = GameData.effectIds[i];
                        String path = GameData.soundFiles[soundId][0];
                        String type = GameData.soundFiles[soundId][1];
                        if (path != "" && !this.isPrepared(soundId)) {
                            this.loadPlayerFromResource(path, type, soundId);
                        }
                    }

                    this.fxLoaded = true;
                }
                break;
            case 24:
                // On failure the stack trace is printed and the step still returns true; any field
                // after the failing call stays unchanged.
                try {
                    this.logoImage = Image.createImage("/logo.png");
                    this.backgroundImage = Image.createImage("/bg.png");
                    this.logoAnimation = new Animator("/logo.ani", "/");
                } catch (Throwable error) {
                    error.printStackTrace();
                }
                break;
            default:
                result = ((LevelScreen) this).handleAction(assetId) | ((ScriptScreen) this).handleCommand(assetId);
                break;
        }

        return result;
    }

    /**
     * Seeds ten default high scores in descending order, clears progress and awards, and saves at
     * once if nothing is saved yet (the start path reads the saved record after this).
     */
    protected final void initNewGame() {
        ((HighScores) this).names = new char[][]{"ACE".toCharArray(), "PRO".toCharArray(), "TOP".toCharArray(), "STAR".toCharArray(),
                "HERO".toCharArray(), "CHAMP".toCharArray(), "WIN".toCharArray(), "GOLD".toCharArray(),
                "GEM".toCharArray(), "FAN".toCharArray()};
        ((HighScores) this).setScores(new int[]{250000, 200000, 170000, 150000, 120000, 100000, 80000, 50000, 30000, 25000});
        // Empty rather than null, so saveState can build a string from it.
        this.charBuffer = new char[0];
        this.resetProgress();
        resetAwards();
        // Writes only when no record "a" exists, so a first run gets a save while an existing save
        // is left for step 10 to read.
        if (PersistentCanvas.readRecord("a") == null) {
            ((PersistentCanvas) this).writeState(-1);
        }
    }

    /**
     * Clears the award flags and their count together so the two stay consistent; called by new
     * game setup and by menu entry in demo mode.
     */
    private void resetAwards() {
        for (int i = 0; i < ((ScorePanel) this).achieved.length; ++i) {
            ((ScorePanel) this).achieved[i] = false;
        }

        ((ScorePanel) this).achievedCount = 0;
    }

    /**
     * Resets all three level ints to 0, the completion flags and level scores, sets currentRank to
     * -1 and clears needsRedraw, which sends state 11 to the scrolling state 13.
     */
    public final void resetProgress() {
        ((PlayField) this).currentLevel = 0;
        ((PlayField) this).highestUnlockedLevel = 0;
        ((PlayField) this).selectedLevel = 0;

        int i;
        for (i = 0; i < ((BaseScreen) this).completed.length; ++i) {
            ((BaseScreen) this).completed[i] = false;
        }

        for (i = 0; i < ((ScorePanel) this).scores.length; ++i) {
            ((ScorePanel) this).scores[i] = 0;
        }

        ((HighScores) this).currentRank = -1;
        ((PagedListScreen) this).needsRedraw = false;
    }

    /**
     * Leaves the game in progress, so the menu is the main menu again.
     */
    protected final void goBack() {
        ((LevelScreen) this).gameInProgress = false;
    }

    /**
     * getSmallFont returns fontTiny, while getTextFont returns fontSmall.
     */
    protected final Font2 getSmallFont() {
        return this.fontTiny;
    }

    protected final Font2 getTextFont() {
        return this.fontSmall;
    }

    protected final Font2 getTitleFont() {
        return this.fontLarge;
    }

    protected final Font2 getPlayerView() {
        return this.fontMenu;
    }

    /**
     * Returns the live array, not a copy, so changes by the caller are saved.
     */
    protected final char[] getCharBuffer() {
        return this.charBuffer;
    }

    protected final void setCharBuffer(char[] buffer) {
        this.charBuffer = buffer;
    }

    public final SpriteSet getMenuSprites() {
        return menuSprites;
    }

    protected final SpriteSet getMenuBackground() {
        return menuBackground;
    }

    /**
     * Only the static reference is cleared; asset step 14 loads it again.
     */
    protected final void clearMenuBackground() {
        menuBackground = null;
    }

    /**
     * Draws a glyph as one equal-width column of softkeys.png, one column per character of
     * Font2.GLYPHS, by shifting the image left under a one-glyph clip. Returns that width; it
     * returns 0 for the hidden key or when no soft-key mode is set, and a null graphics only
     * measures.
     */
    public final int drawGlyph(Graphics graphics, char glyph, int x, int y) {
        int glyphWidth = 0;

        if (SoftkeyConfig.mode != -1) {
            if (glyph == ImageHolder.hiddenKeys[0]) {
                return 0;
            }

            glyphWidth = ImageHolder.softkeyImage.getWidth() / Font2.GLYPHS.length();
            if (graphics != null) {
                int glyphIndex = Font2.GLYPHS.indexOf(glyph);
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.clipRect(x, y, glyphWidth, ImageHolder.softkeyImage.getHeight());
                // Anchor 20 is top left. With an image 120 wide and 12 glyphs the width is 10;
                // glyph index 3 at x 50 draws the image at x 20, so image columns 30 to 39 show at
                // x 50 to 59.
                graphics.drawImage(ImageHolder.softkeyImage, x - glyphIndex * glyphWidth, y, 20);
                // The previous clip is restored so later drawing is not limited to the glyph cell.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }

        return glyphWidth;
    }

    /**
     * Plays an id only when it is in effectIds with effects on, or in musicIds with music on.
     * Effects are checked first; an id on neither list, or only on a switched-off list, is
     * ignored.
     */
    public final void startPlayer(int entryId, int loopCount) {

        if (fxEnabled) {
            int[] ids = GameData.effectIds;
            int len = ids.length;

            for (int i = 0; i < len; i++) {
                if (entryId == ids[i]) {
                    super.startPlayer(entryId, loopCount);
                    System.out.println("fx found");
                    return;
                }
            }
        }

        if (musicEnabled) {
            int[] ids = GameData.musicIds;
            int len = ids.length;

            for (int i = 0; i < len; i++) {
                if (entryId == ids[i]) {
                    super.startPlayer(entryId, loopCount);
                    System.out.println("music found");
                    return;
                }
            }
        }
    }

    public final boolean isSupported() {
        return true;
    }

    /**
     * Enabling either kind also activates the audio base through setActive; disabling never
     * deactivates it, and only disabling music releases the players.
     */
    public final void setSoundFlag(boolean enabled, boolean isMusic) {
        if (enabled) {
            super.setActive(enabled);
        }

        if (isMusic) {
            musicEnabled = enabled;

            if (!enabled) {
                ((AudioPlayerPool) this).releaseAll();
            }
        } else {
            fxEnabled = enabled;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, is thrown as it
        // is; callers write throw rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
