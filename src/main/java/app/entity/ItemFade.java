package app.entity;

import app.proto.Body.Cell2;
import app.timing.Timed;

/**
 * The items lying on a cell appearing or vanishing: they grow and fade in, or shrink and fade
 * out.
 */
public class ItemFade extends Timed {

    public enum FadeKind {
        IN,
        OUT
    }

    /**
     * Milliseconds the items take to appear or vanish.
     */
    private static final int DURATION = 300;

    private final FadeKind kind;
    private final Cell2 tile;

    public ItemFade(FadeKind kind, Cell2 tile) {
        super(DURATION);
        this.kind = kind;
        this.tile = tile;
    }

    public FadeKind getKind() {
        return kind;
    }

    public Cell2 getTile() {
        return tile;
    }

    public float getAlpha() {
        return kind == FadeKind.IN ? getRatio() : 1 - getRatio();
    }

    public float getScaleX() {
        return getAlpha();
    }

    public float getScaleY() {
        return getAlpha();
    }
}
