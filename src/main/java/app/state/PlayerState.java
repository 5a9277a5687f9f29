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
    private boolean roofs;
    private boolean cooldowns;
    private boolean weatherEffects;
    private boolean goldenEffect;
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

    /**
     * The "roofs" option, as the roof and weather overlays read it.
     */
    public boolean isBlocked() {
        return roofs;
    }

    public void setRoofs(boolean roofs) {
        this.roofs = roofs;
    }

    /**
     * The "cooldowns" option, as the cooldown overlay reads it.
     */
    public boolean isCooldownVisible() {
        return cooldowns;
    }

    public void setCooldowns(boolean cooldowns) {
        this.cooldowns = cooldowns;
    }

    /**
     * The "weather effects" option, as the weather overlay and the animated tiles read it.
     */
    public boolean isEnabled() {
        return weatherEffects;
    }

    public void setWeatherEffects(boolean weatherEffects) {
        this.weatherEffects = weatherEffects;
    }

    /**
     * The "golden effect" option, as the golden highlight reads it for the player.
     */
    public boolean isPulsing() {
        return goldenEffect;
    }

    public void setGoldenEffect(boolean goldenEffect) {
        this.goldenEffect = goldenEffect;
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
