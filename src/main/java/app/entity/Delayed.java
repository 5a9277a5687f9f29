package app.entity;

import com.badlogic.gdx.utils.Array;

import app.proto.Body.Cell2;
import app.timing.Timed;

/**
 * A sprite laid over several cells for a while, one frame of its sheet on each cell. While it
 * slows the world, the camera shakes.
 */
public class Delayed extends Timed {

    private final String key;
    private final int variant;
    private final Array<Cell2> cells;
    private final float offsetX;
    private final float offsetY;
    /**
     * The factor the world is slowed by, 1 for not at all.
     */
    private final float slowFactor;

    /**
     * @param duration the running time in milliseconds
     * @param cells the cells in the order of the sheet's frames
     */
    public Delayed(int duration, String key, int variant, Array<Cell2> cells, float offsetX,
                   float offsetY, float slowFactor) {
        super(duration);
        this.key = key;
        this.variant = variant;
        this.cells = cells;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.slowFactor = slowFactor;
    }

    public String getKey() {
        return key;
    }

    public int getVariant() {
        return variant;
    }

    public Array<Cell2> getCells() {
        return cells;
    }

    /**
     * The frame shown on the cell, or -1 for a cell the sprite does not cover.
     */
    public int indexOf(Cell2 cell) {
        return cells.indexOf(cell, false);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isSlowing() {
        return slowFactor < 1;
    }

    public float getSlowFactor() {
        return slowFactor;
    }

    public static class DelayedArray extends com.badlogic.gdx.utils.Array<Delayed> {
    }
}
