package app.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import app.proto.Body.Cell2;

/**
 * The items the player receives, shown rising from the player's cell.
 */
public class Pulse extends LabelGroup {

    public Pulse(int duration, Cell2 cell, IntArray ids, Array<String> texts) {
        super(duration, cell, ids, texts);
    }
}
