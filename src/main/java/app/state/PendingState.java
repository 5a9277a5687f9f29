package app.state;

import app.proto.BenefitTemplate;
import app.proto.OutfitRequest;
import app.proto.Premium;
import game.hero.HeroProfile;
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
    private BenefitTemplate.Offer.OfferType point;
    private final State state = new State();
    private final HeroProfile.Record record = HeroProfile.Record.getDefaultInstance();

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

    /**
     * The premium offer taken up in the world, or null when none was.
     */
    public BenefitTemplate.Offer.OfferType getPoint() {
        return point;
    }

    public State getState() {
        return state;
    }

    /**
     * The player's record of taken-up payment offers.
     */
    public HeroProfile.Record getRecord() {
        return record;
    }

    /**
     * Whether the offer has gone through, so that its days count on the account.
     */
    public static class State {
        private boolean active;

        public boolean isActive() {
            return active;
        }
    }
}
