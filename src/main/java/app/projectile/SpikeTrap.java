package app.projectile;

import com.badlogic.gdx.graphics.Color;

import app.proto.Body.Cell2;

/**
 * Physical harm from spikes, in grey.
 */
public class SpikeTrap extends Trap {

    public SpikeTrap(int duration, Cell2 cell, String text, int tier) {
        super(duration, cell, text, tier, Color.GRAY);
    }
}
