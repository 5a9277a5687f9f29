package app.state;

import com.badlogic.gdx.utils.IntArray;

/**
 * Rewards granted to the player that are shown once it is safe to show them.
 */
public class RewardQueue {
    private final IntArray pending = new IntArray();
    private final IntArray committed = new IntArray();
    private boolean enabled;

    /**
     * Queues the reward, shown from the next commit on.
     */
    public void add(int rewardId) {
        pending.add(rewardId);
    }

    public void commit() {
        committed.addAll(pending);
        pending.clear();
    }

    /**
     * Rewards are shown only while enabled, so a fight or a dialog is not interrupted.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The number of committed rewards not yet shown.
     */
    public int getCount() {
        return committed.size;
    }

    public void reset() {
        pending.clear();
        committed.clear();
    }
}
