/*
 * Fixes the Trap bar colour to green, and passes duration, cell, text and tier through unchanged.
 */
package app.projectile;

import com.badlogic.gdx.graphics.Color;

import app.proto.Body.Cell2;

/**
 * Harm from poison, in green.
 */
public class PoisonTrap extends Trap {

    public PoisonTrap(int duration, Cell2 cell, String text, int tier) {
        super(duration, cell, text, tier, Color.GREEN);
    }
}
