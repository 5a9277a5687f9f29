package app.entity;

import app.client.SummonTypes;
import app.proto.Body.Cell2;
import app.timing.Timed;

/**
 * An animation of a kind from the summon sprites, shown for a while. One without a cell, such as
 * the respawn warning, stands for the whole view and is drawn around the player.
 */
public class Summon extends Timed {

    /**
     * Milliseconds each frame of the animation shows.
     */
    private static final int FRAME = 100;

    private final SummonTypes.Kind kind;
    private final Cell2 cell;

    /**
     * @param delay the time it shows, in seconds
     */
    public Summon(SummonTypes.Kind kind, float delay) {
        super((int) (delay * 1000));
        this.kind = kind;
        this.cell = null;
    }

    public SummonTypes.Kind getKind() {
        return kind;
    }

    /**
     * 0 for the plain frames.
     */
    public int getVariant() {
        return 0;
    }

    public Cell2 getCell() {
        return cell;
    }

    public int getFrameIndex() {
        return getElapsed() / FRAME;
    }

    public float getOffsetX() {
        return 0;
    }

    public float getOffsetY() {
        return 0;
    }

    public static class SummonArray extends com.badlogic.gdx.utils.Array<Summon> {
    }
}
