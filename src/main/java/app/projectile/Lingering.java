package app.projectile;

import app.proto.Body.Cell2;

/**
 * A text that stays over a cell a little longer, drawn in white, such as experience gained.
 */
public class Lingering extends WorldLabel {

    public Lingering(int duration, Cell2 cell, String text) {
        super(duration, cell, text);
    }

    public static class LingeringArray extends com.badlogic.gdx.utils.Array<Lingering> {
    }
}
