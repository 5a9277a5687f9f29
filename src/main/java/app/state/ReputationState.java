package app.state;

import app.proto.Premium;
import com.badlogic.gdx.utils.IntIntMap;

/**
 * The player's reputation: the tier reached and the progress of each reputation job.
 */
public class ReputationState {
    private Premium.Tier.PremiumState tier = Premium.Tier.PremiumState.DEFAULT;
    private final IntIntMap jobProgress = new IntIntMap();

    public Premium.Tier.PremiumState getTier() {
        return tier;
    }

    public void setTier(Premium.Tier.PremiumState tier) {
        this.tier = tier;
    }

    /**
     * Finished helps per job id.
     */
    public IntIntMap getJobProgress() {
        return jobProgress;
    }

    public void addJobProgress(int jobId) {
        jobProgress.getAndIncrement(jobId, 0, 1);
    }
}
