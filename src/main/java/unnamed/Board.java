package unnamed;

/**
 * The hex grid of borbs under the divebar: COLS cells in even rows, one less in odd rows, which
 * sit half a cell to the right. Cell index = row * COLS + column. It also owns the pool of cards
 * (grid, launcher, slot, flying and falling ones).
 */
public final class Board {
    public static Board board;
    static final int COLS = 10;
    static final int ROWS = 14;
    static final int SIZE = 24;
    static final int ROW_HEIGHT = 21;
    static final int TOP = 22;
    final Card[] cards = new Card[COLS * ROWS + 16];
    private final Card[] grid = new Card[COLS * ROWS];
    /** Rows the divebar has dropped. */
    int drops;
    boolean active;
    private int count;

    public static void init() {
        board = new Board();
    }

    private Board() {
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new Card(i);
        }
    }

    /** Empties the grid and the pool. */
    void clear() {
        for (int i = 0; i < cards.length; i++) {
            cards[i].reset();
        }
        drops = 0;
    }

    public boolean isActive() { return active; }
    public int getActiveCount() { return count; }

    /** Makes sure the cell holds a card: an empty one gets a borb of the first colour. */
    public void touchCell(int column, int row) {
        if (valid(column, row) && grid[indexAt(column, row)] == null) {
            put(cards[GameCanvasScreen.instance.pickIndex(0, 0, 0, 0)], column, row);
        }
    }

    public int indexAt(int column, int row) { return row * COLS + column; }
    public Card getCard(int index) { return index < 0 || index >= grid.length ? null : grid[index]; }
    Card at(int column, int row) { return valid(column, row) ? grid[indexAt(column, row)] : null; }

    public void refresh() {
        count = 0;
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null) {
                count++;
            }
        }
    }

    public int getX() { return GameCanvasScreen.screenWidth / 2; }
    public int getY() { return GameCanvasScreen.screenHeight - 30; }

    boolean valid(int column, int row) {
        return row >= 0 && row < ROWS && column >= 0 && column < COLS - (row & 1);
    }

    int cellX(int column, int row) { return SIZE / 2 + column * SIZE + (row & 1) * SIZE / 2; }
    int cellY(int row) { return TOP + drops * ROW_HEIGHT + SIZE / 2 + row * ROW_HEIGHT; }
    /** The divebar's lower edge. */
    int ceiling() { return TOP + drops * ROW_HEIGHT; }

    void put(Card card, int column, int row) {
        card.place(column, row);
        grid[card.getCellIndex()] = card;
        refresh();
    }

    void remove(Card card) {
        if (card.getCellIndex() >= 0 && grid[card.getCellIndex()] == card) {
            grid[card.getCellIndex()] = null;
            refresh();
        }
        card.cell = -1;
    }

    /** Puts the divebar one row lower; the grid moves down with it. */
    void drop() {
        drops++;
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null) {
                grid[i].place(grid[i].getColumn(), grid[i].getRow());
            }
        }
    }

    /** The six neighbours of a cell, null where there is none. */
    Card[] neighbours(int column, int row) {
        int shift = row & 1;
        return new Card[]{at(column - 1, row), at(column + 1, row), at(column - 1 + shift, row - 1),
                at(column + shift, row - 1), at(column - 1 + shift, row + 1), at(column + shift, row + 1)};
    }

    /**
     * Marks (status 4) the cards joined to the start card: all of them with match false, else
     * the borbs of its colour (a wild borb matches any). Returns how many were marked.
     */
    int mark(Card start, boolean match) {
        Card[] stack = new Card[grid.length];
        int top = 0, marked = 0;
        stack[top++] = start;
        start.status = 4;
        while (top > 0) {
            Card c = stack[--top];
            marked++;
            Card[] next = neighbours(c.getColumn(), c.getRow());
            for (int i = 0; i < 6; i++) {
                Card n = next[i];
                if (n != null && n.status != 4 && (!match || n.type == 0
                        && (n.getSymbol() == start.getSymbol() || n.getSymbol() == 9))) {
                    n.status = 4;
                    stack[top++] = n;
                }
            }
        }
        return marked;
    }

    /** Clears the marks of mark(). */
    void unmark() {
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null) {
                grid[i].status = 0;
            }
        }
    }

    /** Marks every card that hangs from the divebar. */
    void markAnchored() {
        for (int c = 0; c < COLS; c++) {
            if (grid[c] != null && grid[c].status != 4) {
                mark(grid[c], false);
            }
        }
    }

    /** The lowest row that holds a card, -1 when the grid is empty. */
    int lowestRow() {
        for (int i = grid.length - 1; i >= 0; i--) {
            if (grid[i] != null) {
                return i / COLS;
            }
        }
        return -1;
    }
}
