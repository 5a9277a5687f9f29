package app.entity;

import app.timing.Timed;

/**
 * An action icon shown over an NPC for a while: the variant picks the icon's frames and the index
 * the frame shown.
 */
public class Buff extends Timed {

    private final int variant;
    private final int index;

    /**
     * @param duration the running time in milliseconds
     */
    public Buff(int duration, int variant, int index) {
        super(duration);
        this.variant = variant;
        this.index = index;
    }

    public int getVariant() {
        return variant;
    }

    public int getIndex() {
        return index;
    }
}
