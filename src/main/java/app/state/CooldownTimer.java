package app.state;

/**
 * The player's attack target, friendly target and the target being picked, and when each was last seen. -1 means none.
 */
public class CooldownTimer {
    private long targetId = -1L;
    private long friendlyTargetId = -1L;
    private long pendingId = -1L;
    private long primaryTime;
    private long secondaryTime;

    /**
     * The entity the player attacks.
     */
    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * The entity the player's friendly spells go to.
     */
    public long getFriendlyTargetId() {
        return friendlyTargetId;
    }

    public void setFriendlyTargetId(long friendlyTargetId) {
        this.friendlyTargetId = friendlyTargetId;
    }

    /**
     * The entity tapped once, waiting for a second tap to become the target.
     */
    public long getPendingId() {
        return pendingId;
    }

    public void setPendingId(long pendingId) {
        this.pendingId = pendingId;
    }

    /**
     * When the attack target was last seen, in milliseconds.
     */
    public long getPrimaryTime() {
        return primaryTime;
    }

    public void setPrimaryTime(long primaryTime) {
        this.primaryTime = primaryTime;
    }

    /**
     * When the friendly target was last seen, in milliseconds.
     */
    public long getSecondaryTime() {
        return secondaryTime;
    }

    public void setSecondaryTime(long secondaryTime) {
        this.secondaryTime = secondaryTime;
    }
}
