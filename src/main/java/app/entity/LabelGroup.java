package app.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import app.proto.Body.Cell2;
import app.timing.Timed;

/**
 * A row of item icons, each with a text, rising from a cell and fading while it lasts. An id
 * below 0 stands for gold (-1), reputation coins (-2) or shop coins (-3).
 */
public class LabelGroup extends Timed {

    /**
     * The width of one icon's box.
     */
    private static final int ICON = 34;
    /**
     * Units the row rises over its time.
     */
    private static final int RISE = 32;

    private final Cell2 cell;
    private final IntArray ids;
    private final Array<String> texts;

    /**
     * @param duration the running time in milliseconds
     * @param texts one per id, null for an icon without text
     */
    public LabelGroup(int duration, Cell2 cell, IntArray ids, Array<String> texts) {
        super(duration);
        this.cell = cell;
        this.ids = ids;
        this.texts = texts;
    }

    public Cell2 getCell() {
        return cell;
    }

    public IntArray getIds() {
        return ids;
    }

    public Array<String> getTexts() {
        return texts;
    }

    /**
     * The row is centred on the cell.
     */
    public float getX(int index) {
        return index * ICON - (ids.size * ICON - ICON) / 2f;
    }

    public float getY(int index) {
        return -RISE * getRatio();
    }

    public float getAlpha() {
        return 1 - getRatio();
    }
}
