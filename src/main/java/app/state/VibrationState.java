package app.state;

/**
 * The screen shake to play.
 */
public class VibrationState {
    private float strength;

    /**
     * A stronger shake replaces a weaker one; a weaker one is ignored while a stronger plays.
     */
    public void shake(float strength) {
        this.strength = Math.max(this.strength, strength);
    }
}
