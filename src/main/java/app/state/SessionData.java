package app.state;

import app.timing.Timed;

/**
 * The exhaustion left by a hostile spell: no hostile spell can be cast until it runs out.
 */
public class SessionData extends Timed {

    /**
     * @param duration the exhaustion's length in milliseconds
     */
    public SessionData(int duration) {
        super(duration);
    }
}
