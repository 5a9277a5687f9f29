package app.util;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The time source that screens and panels read, so a test can hand in another one.
 */
public class Clock {

    /**
     * Wall-clock time in milliseconds.
     */
    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Monotonic time in nanoseconds, for measuring intervals.
     */
    public long nanoTime() {
        return System.nanoTime();
    }

    /**
     * Monotonic time in milliseconds, for measuring intervals.
     */
    public long uptimeMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
