package app.state;

import app.timing.Timed;

/**
 * The exhaustion left by a friendly spell: no friendly spell can be cast until it runs out.
 */
public class ActiveSpell extends Timed {

    /**
     * @param duration the exhaustion's length in milliseconds
     */
    public ActiveSpell(int duration) {
        super(duration);
    }
}
