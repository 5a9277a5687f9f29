package app.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import app.proto.Body.Cell2;

/**
 * The items a kill or a harvest drops, shown rising from the cell.
 */
public class Shot extends LabelGroup {

    public Shot(int duration, Cell2 cell, IntArray ids, Array<String> texts) {
        super(duration, cell, ids, texts);
    }
}
