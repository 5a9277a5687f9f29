package app.state;

import app.proto.ActionMessages;
import app.proto.PlayerStateHolder;

/**
 * The settings of this play session and the daily reward requests waiting for an answer.
 */
public class GameSession {
    private PlayerStateHolder.DailyRewardState dailyRewardState;
    private ActionMessages.ClaimRequest pendingClaim;
    private ActionMessages.DailyRewardRequest pendingReset;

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
}
