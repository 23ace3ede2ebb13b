package unnamed;

/**
 * A borb. (Skeleton; written in the play issue.)
 */
public final class Card extends BoardMoveHandler {
    public boolean active;
    private int state;
    private int symbol;
    private int type;
    private int rank;
    private int value;
    private int status;
    private int index;

    protected Animator getSelector() {
        return null;
    }

    protected int getMode() {
        return GameCanvasScreen.instance.getMode();
    }

    protected void setMode(int mode) {
        GameCanvasScreen.instance.setMode(mode);
    }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getSymbol() { return symbol; }
    public void setSymbol(int symbol) { this.symbol = symbol; }
    public int getType() { return type; }
    public int getRank() { return rank; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public int getStatus() { return status; }
    public int getIndex() { return index; }
    public boolean isSelectable() { return active; }
    public void moveTo(int x, int y) { }
    public void prepare() { }
    public void reset() { active = false; }
}
