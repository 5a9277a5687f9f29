package app.projectile;

import app.timing.Timed;

/**
 * A text held back for a while; when the time is up it is shown at the player.
 */
public class Launch extends Timed {

    private final Lingering trigger;

    /**
     * @param delay milliseconds before the text shows
     */
    public Launch(int delay, Lingering trigger) {
        super(delay);
        this.trigger = trigger;
    }

    public Lingering getTrigger() {
        return trigger;
    }
}
