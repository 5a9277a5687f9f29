/*
 * A Trap whose colour is fixed to orange; the other arguments pass through unchanged.
 */
package app.projectile;

import com.badlogic.gdx.graphics.Color;

import app.proto.Body.Cell2;

/**
 * Harm from fire, in orange.
 */
public class FireTrap extends Trap {

    public FireTrap(int duration, Cell2 cell, String text, int tier) {
        super(duration, cell, text, tier, Color.ORANGE);
    }
}
