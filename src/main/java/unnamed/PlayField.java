package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The play: a bubble shooter on a hex grid. (Skeleton; the play is written in the play issue.)
 */
public abstract class PlayField extends DialogScreen {
    public static SpriteSet dangerZoneSprite;
    public static SpriteSet divebarSprite;
    public static SpriteSet hudSprite;
    public static Animator hudAnimator;
    public static SpriteSet shroudSprite;
    public static Animator hudPanel;
    private static final Random RANDOM = new Random();

    public int levelIndex;
    public int levelValue;
    public int levelExtra;
    public int currentLevel;
    public int selectedLevel;
    public int highestUnlockedLevel;
    public int viewX;
    public int viewWidth;
    public boolean gameInProgress;
    public boolean hasLevelIntro;
    public boolean[] spritesNeeded = new boolean[31];
    private int mode;
    private boolean randomized;

    public static int randomIndex(int n) {
        return Math.abs(RANDOM.nextInt()) % n;
    }

    public int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setRandomized(boolean randomized) {
        this.randomized = randomized;
    }

    protected final boolean needsReset() {
        return false;
    }

    public final boolean isScrolling() {
        return false;
    }

    public final int getLevelIndex() {
        return currentLevel;
    }

    protected final Card[] getItems() {
        return new Card[0];
    }

    public final boolean isFinished() {
        return false;
    }

    protected final Board getField() {
        return Board.board;
    }

    protected final Card getCard(int idx) {
        return null;
    }

    protected final int getCursor() {
        return -1;
    }

    protected final void onTurnEnd() {
    }

    protected final void selectCard(int idx) {
    }

    protected final boolean isPlayable(int symbol) {
        return true;
    }

    protected final boolean isForced() {
        return false;
    }

    protected final boolean isRestricted() {
        return false;
    }

    protected final boolean isRestrictedOnly() {
        return false;
    }

    protected final int pickIndex(int symbol, int tx, int ty, int state) {
        return -1;
    }

    protected final int[] getCandidates() {
        return new int[0];
    }

    protected final int getCandidateCount() {
        return 0;
    }

    public final void drawFrame(int layer, int index, int x, int y) {
    }

    protected final void advance(int ms) {
    }

    protected final void paintPlayField(Graphics g) {
    }

    protected final void paintBackground(Graphics g) {
        g.drawImage(LevelScreen.getOffscreen(), 0, 0, 20);
    }

    protected final int getGameState() {
        return 0;
    }

    protected final void updateHud() {
    }

    protected final void resetPlay() {
    }

    protected final void showLevelIntro(int level) {
    }

    protected final void releaseSprites() {
    }

    public final void startLevel() {
    }

    public final void runCommand(String code) {
    }
}
