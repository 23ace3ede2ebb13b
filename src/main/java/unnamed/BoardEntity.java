package unnamed;

/**
 * A thing that sits in a board cell: its cell index, column and row (-1 when off the grid).
 */
public abstract class BoardEntity {
    public int moveCount;
    protected int cell = -1;
    protected int column;
    protected int row;
    protected int step;

    public final void setStep(int step) {
        this.step = step;
    }

    public final int getCellIndex() {
        return cell;
    }

    public final int getColumn() {
        return column;
    }

    public final int getRow() {
        return row;
    }
}
