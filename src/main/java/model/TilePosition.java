package model;

/**
 * A tile at a board cell. Two positions are equal when they name the same cell, so match sets
 * merge a cell found by both a row and a column run.
 */
public class TilePosition {

    /**
     * The tile takes no part in equals or hashCode; only the cell does.
     */
    private final Tile tile;
    private final int row;
    private final int col;

    public TilePosition(Tile tile, int row, int col) {
        this.tile = tile;
        this.row = row;
        this.col = col;
    }

    public Tile getTile() {
        return tile;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TilePosition)) {
            return false;
        }
        TilePosition p = (TilePosition) o;
        return row == p.row && col == p.col;
    }

    @Override
    public int hashCode() {
        // For example, row 1 and col 2 give 33. Equal cells always give equal hashes, as equals
        // requires.
        return row * 31 + col;
    }
}
