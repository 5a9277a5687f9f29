/*
 * Keeps the daily reward state given at construction, which a setter can replace later. It also
 * holds one slot for a claim request and one for a daily reward request that await an answer, plus
 * the starter pack offer.
 */
package app.state;

import app.proto.ActionMessages;
import app.proto.PlayerStateHolder;

import game.hero.StarterPackProto;

/**
 * The settings of this play session, the daily reward requests waiting for an answer and the
 * starter packs offered.
 */
public class GameSession {
    private PlayerStateHolder.DailyRewardState dailyRewardState;
    /**
     * Null until a claim is stored. Storing another replaces the earlier one, and storing null
     * frees the slot.
     */
    private ActionMessages.ClaimRequest pendingClaim;
    private ActionMessages.DailyRewardRequest pendingReset;
    /**
     * Starts as the protobuf default instance rather than null, so the getter returns a usable,
     * empty offer until a setter stores something else.
     */
    private StarterPackProto.Offer starterPackOffer = StarterPackProto.Offer.getDefaultInstance();

    public GameSession(PlayerStateHolder.DailyRewardState config) {
        dailyRewardState = config;
    }

    public PlayerStateHolder.DailyRewardState getDailyRewardState() {
        return dailyRewardState;
    }

    public void setDailyRewardState(PlayerStateHolder.DailyRewardState dailyRewardState) {
        this.dailyRewardState = dailyRewardState;
    }

    public ActionMessages.ClaimRequest getPendingClaim() {
        return pendingClaim;
    }

    public void setPendingClaim(ActionMessages.ClaimRequest pendingClaim) {
        this.pendingClaim = pendingClaim;
    }

    public ActionMessages.DailyRewardRequest getPendingReset() {
        return pendingReset;
    }

    public void setPendingReset(ActionMessages.DailyRewardRequest pendingReset) {
        this.pendingReset = pendingReset;
    }

    public StarterPackProto.Offer getStarterPackOffer() {
        return starterPackOffer;
    }

    public void setStarterPackOffer(StarterPackProto.Offer starterPackOffer) {
        this.starterPackOffer = starterPackOffer;
    }
}
