package app.state;

/**
 * The charge of the player's next strike.
 */
public class Charge {
    private float remaining;

    /**
     * Seconds until the charge is full.
     */
    public float getRemaining() {
        return remaining;
    }

    public void setRemaining(float remaining) {
        this.remaining = remaining;
    }
}
