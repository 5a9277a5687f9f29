package app.state;

import app.proto.ActionMessages;
import app.proto.PlayerStateHolder;
import app.proto.ServerProto;
import com.badlogic.gdx.utils.IntSet;

/**
 * The player's standing in the world: daily rewards, the experience lost at the last death, and what the overlays show.
 */
public class PlayerState {
    private PlayerStateHolder.DailyRewardState dailyRewards;
    private long experienceLoss;
    private boolean blocked;
    private boolean cooldownVisible;
    private boolean enabled;
    private boolean pulsing;
    private final IntSet albumIds = new IntSet();
    private ActionMessages.ItemRequest pendingTrade;

    public PlayerState(ServerProto.WorldSnapshot snapshot) {
        dailyRewards = snapshot.getSessionConfig();
    }

    public PlayerStateHolder.DailyRewardState getDailyRewards() {
        return dailyRewards;
    }

    public void setDailyRewards(PlayerStateHolder.DailyRewardState dailyRewards) {
        this.dailyRewards = dailyRewards;
    }

    public long getExperienceLoss() {
        return experienceLoss;
    }

    public void setExperienceLoss(long experienceLoss) {
        this.experienceLoss = experienceLoss;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCooldownVisible() {
        return cooldownVisible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPulsing() {
        return pulsing;
    }

    /**
     * The item kinds the player has put into the album.
     */
    public IntSet getAlbumIds() {
        return albumIds;
    }

    /**
     * The item sent to the album and not yet answered; null when none.
     */
    public ActionMessages.ItemRequest getPendingTrade() {
        return pendingTrade;
    }

    public void setPendingTrade(ActionMessages.ItemRequest pendingTrade) {
        this.pendingTrade = pendingTrade;
    }
}
