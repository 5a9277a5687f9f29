package app.projectile;

import com.badlogic.gdx.graphics.Color;

import app.proto.Body.Cell2;

/**
 * A number of damage dealt by a kind of harm, in the harm's colour; tier 0 is the plain hit.
 */
public class Trap extends WorldLabel {

    private final int tier;
    private final Color barColor;

    public Trap(int duration, Cell2 cell, String text, int tier, Color barColor) {
        super(duration, cell, text);
        this.tier = tier;
        this.barColor = barColor;
    }

    public int getTier() {
        return tier;
    }

    public Color getBarColor() {
        return barColor;
    }

    public static class TrapArray extends com.badlogic.gdx.utils.Array<Trap> {
    }
}
