package model;

import com.brirelin.movetheline.GameTypes;

/**
 * One coloured block on the board; falling marks it as dropping one row in the current step.
 */
public class Tile {

    /**
     * The colour is fixed for the tile's whole life.
     */
    private final GameTypes.BlockColor color;
    /**
     * False when the tile is created, and set only for the step in which it drops.
     */
    private boolean falling;

    public Tile(GameTypes.BlockColor color) {
        this.color = color;
    }

    public GameTypes.BlockColor getColor() {
        return color;
    }

    public boolean isFalling() {
        return falling;
    }

    public void setFalling(boolean falling) {
        this.falling = falling;
    }
}
