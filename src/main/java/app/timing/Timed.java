package app.timing;

/**
 * Something that runs for a set time, such as a cooldown or an effect, advanced each frame.
 */
public class Timed {

    private final int duration;
    private float elapsedSeconds;

    /**
     * @param duration the running time in milliseconds
     */
    public Timed(int duration) {
        this.duration = duration;
    }

    public void update(float deltaSeconds) {
        elapsedSeconds += deltaSeconds;
    }

    public boolean isFinished() {
        return getElapsed() >= duration;
    }

    /**
     * Milliseconds run so far, at most the duration.
     */
    public int getElapsed() {
        return Math.min(duration, (int) (elapsedSeconds * 1000));
    }

    /**
     * The running time in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The part run so far, from 0 to 1; a zero duration counts as finished.
     */
    public float getRatio() {
        return duration == 0 ? 1f : getElapsed() / (float) duration;
    }
}
