/*
 * Keeps a running total over the last sampleCount values held in a ring queue, and adjusts the
 * total in constant time on each add.
 */
package app.ui;

public class RollingSum {

    private final LongRingQueue window;
    private long total;

    public RollingSum(final int sampleCount) {
        window = new LongRingQueue(sampleCount);
        clear();
    }

    public int getSampleCount() {
        return window.size();
    }

    public long getAverage() {
        // Integer division truncates, so a total of 10 over 3 samples gives 3.
        return total / window.size();
    }

    public long getOldest() {
        return window.peekFirst();
    }

    public long getTotal() {
        return total;
    }

    public void add(final long val) {
        if (window.isFull()) {
            // The total stays equal to the queue's sum only if enqueue on a full window drops
            // exactly the value that peekFirst returned.
            total -= window.peekFirst();
        }

        window.enqueue(val);
        total += val;
    }

    public void clear() {
        window.reset();
        total = 0L;
    }
}
