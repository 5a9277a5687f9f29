/*
 * Stores two float values behind plain getters and setters. Callers decide how each value changes,
 * setting them one at a time.
 */
package app.state;

/**
 * Two timers that run down together.
 */
public class DualStat {
    private float primary;
    private float secondary;

    public float getPrimary() {
        return primary;
    }

    public void setPrimary(float primary) {
        this.primary = primary;
    }

    public float getSecondary() {
        return secondary;
    }

    public void setSecondary(float secondary) {
        this.secondary = secondary;
    }
}
