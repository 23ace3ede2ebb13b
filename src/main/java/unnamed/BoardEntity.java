package unnamed;

/**
 * A thing that sits in a board cell. (Skeleton; written in the play issue.)
 */
public abstract class BoardEntity {
    public int moveCount;
    protected int cell;
    protected int column;
    protected int row;

    public final void setStep(int step) {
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
