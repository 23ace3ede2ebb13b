package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A borb, or a chest, boss or obstacle of the grid. symbol is its level sprite (0..9 colours, 9
 * wild, 10..13 bosses, 16 chest, 20..23 obstacles); type 0 borb, 1 chest or boss, 2 obstacle,
 * 5 a beaten boss; rank 1 a fired borb, 11 a chest, 12 a boss; value the boss's hits left. States:
 * 0 in the grid, 1 flying, 2 popping, 3 falling, 6 in the launcher, 7 in the swap slot. x and y
 * are FixedPointMath numbers.
 */
public final class Card extends BoardMoveHandler {
    public boolean active;
    private int state;
    private int symbol;
    int type;
    int rank;
    private int value;
    int status;
    private final int index;
    int x;
    int y;
    int vx;
    int vy;
    private Animator anim;
    private int mode;

    Card(int index) {
        this.index = index;
    }

    protected Animator getSelector() {
        return anim;
    }

    protected int getMode() {
        return mode;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() { return state; }
    public void setState(int state) {
        this.state = state;
        if (state == 2) {
            anim = new Animator(LevelScreen.levelSprites[type == 0 ? 25 : LevelScreen.levelSprites[26] != null ? 26 : 27], 0);
            anim.play(0, 0, 0, false);
        }
    }
    public int getSymbol() { return symbol; }
    public void setSymbol(int symbol) { this.symbol = symbol; }
    public int getType() { return type; }
    public int getRank() { return rank; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public int getStatus() { return status; }
    public int getIndex() { return index; }
    public boolean isSelectable() { return active && type == 0; }

    public void moveTo(int x, int y) {
        this.x = x << 12;
        this.y = y << 12;
    }

    /** Makes the card a plain borb off the grid. */
    public void prepare() {
        Board.board.remove(this);
        type = 0;
        rank = 0;
        status = 0;
        vx = 0;
        vy = 0;
    }

    public void reset() {
        prepare();
        active = false;
        state = 0;
    }

    /** Takes the card into the grid cell at column c, row r. */
    void place(int c, int r) {
        column = c;
        row = r;
        cell = r * Board.COLS + c;
        state = 0;
        moveTo(Board.board.cellX(c, r), Board.board.cellY(r));
    }

    /** Moves popping and falling cards on; a finished or fallen one is reset. */
    void update() {
        if (state == 2) {
            anim.update(50);
            if (anim.finished) {
                reset();
            }
        } else if (state == 3) {
            vy += 1 << 12;
            y += vy;
            if (y >> 12 > GameCanvasScreen.screenHeight + 24) {
                reset();
            }
        }
    }

    void paint(Graphics g) {
        if (state == 2) {
            anim.draw(g, x >> 12, y >> 12);
        } else if (LevelScreen.levelSprites[symbol] != null) {
            LevelScreen.levelSprites[symbol].paintFrame(g, 0, -1, x >> 12, y >> 12);
        }
    }
}
