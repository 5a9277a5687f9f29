/*
 * Per-key or per-cell record of each press duration in seconds and of how many presses came while
 * input was not focused. Two records are equal when both the counter and the duration list match,
 * and hashCode uses the same two values.
 */
package game.input.stats;

import app.util.Formatter;

import com.badlogic.gdx.utils.FloatArray;

import java.util.Objects;

/**
 * Collects statistics for a single key or screen area.
 */
public class KeyStats {

    protected final FloatArray durationsSeconds = new FloatArray();
    protected int notFocusedCount;

    public void addDuration(float duration) {
        durationsSeconds.add(duration);
    }

    public FloatArray getDurationsSeconds() {
        return durationsSeconds;
    }

    public int getNotFocusedCount() {
        return notFocusedCount;
    }

    public void countNotFocused(final boolean hasFocus) {
        // Adds one only when hasFocus is false; a focused press leaves the count unchanged.
        notFocusedCount += hasFocus ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyStats)) return false;
        KeyStats that = (KeyStats) o;
        return notFocusedCount == that.notFocusedCount &&
                durationsSeconds.equals(that.durationsSeconds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(durationsSeconds, notFocusedCount);
    }

    @Override
    public String toString() {
        return Formatter.format("[durationsSecondsArray=%s, notFocusedCount=%s]", durationsSeconds, notFocusedCount);
    }
}
