package unnamed;

/**
 * The hex grid of borbs. (Skeleton; written in the play issue.)
 */
public final class Board {
    public static Board board;

    public static void init() {
        board = new Board();
    }

    public boolean isActive() { return false; }
    public int getActiveCount() { return 0; }
    public void touchCell(int column, int row) { }
    public int indexAt(int column, int row) { return -1; }
    public Card getCard(int index) { return null; }
    public void refresh() { }
    public int getX() { return 0; }
    public int getY() { return 0; }
}
