package app.state;

import app.proto.OutfitRequest;
import app.proto.Premium;
import proto.SyncProto;

/**
 * A task request waiting for its result, with what runs when it succeeds or fails.
 */
public class PendingState {
    private OutfitRequest.TaskRequest request;
    private Runnable onSuccess;
    private Runnable onFailure;
    private SyncProto.TaskState.Progress progress = SyncProto.TaskState.Progress.getDefaultInstance();
    private Premium.Tier.PremiumState tier = Premium.Tier.PremiumState.DEFAULT;

    public OutfitRequest.TaskRequest getRequest() {
        return request;
    }

    public void setRequest(OutfitRequest.TaskRequest request) {
        this.request = request;
    }

    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setOnFailure(Runnable onFailure) {
        this.onFailure = onFailure;
    }

    public SyncProto.TaskState.Progress getProgress() {
        return progress;
    }

    public void setProgress(SyncProto.TaskState.Progress progress) {
        this.progress = progress;
    }

    public Premium.Tier.PremiumState getTier() {
        return tier;
    }

    public void setTier(Premium.Tier.PremiumState tier) {
        this.tier = tier;
    }

    /**
     * What runs when the request succeeds.
     */
    public Runnable getCallback() {
        return onSuccess;
    }
}
