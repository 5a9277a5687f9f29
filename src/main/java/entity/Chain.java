package entity;

import app.timing.Timed;

/**
 * An effect running on a cell of the map for a while (FieldEffects.getChains()). Not the players'
 * app.entity.Chain.
 */
public class Chain extends Timed {

    /**
     * @param duration the running time in milliseconds
     */
    public Chain(int duration) {
        super(duration);
    }
}
