package unnamed;

public final class Cell {
    public int kind;
    public int value;
    public int row, col;
    public boolean solid;
    public int state;
}
