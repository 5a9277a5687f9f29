package app.projectile;

import app.client.NumberAbbreviator;
import app.proto.Body.Cell2;
import app.timing.Timed;
import app.util.Language;

/**
 * A text that rises from a cell for a while, such as a number of damage or experience.
 */
public class WorldLabel extends Timed {

    /**
     * Units the text rises over its time.
     */
    private static final float RISE = 16;

    private Cell2 cell;
    private final String text;

    public WorldLabel(int duration, Cell2 cell, String text) {
        super(duration);
        this.cell = cell;
        this.text = text;
    }

    public Cell2 getCell() {
        return cell;
    }

    public void setPosition(Cell2 cell) {
        this.cell = cell;
    }

    /**
     * The text in full.
     */
    public String getLabelFor(Language language) {
        return text;
    }

    /**
     * The text with a large number shortened, e.g. 2500000 as 2.5M.
     */
    public String getLabelAlt(Language language) {
        return NumberAbbreviator.abbreviateIfNumber(text);
    }

    /**
     * The horizontal shift from the cell's centre.
     */
    public float getX() {
        return 0;
    }

    /**
     * How high the text stands over its cell: the given base, and the part of its rise done.
     */
    public float getHeight(float base) {
        return base + RISE * getRatio();
    }
}
