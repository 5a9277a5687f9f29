package app.sync2;

import app.client.ProtoTypeLabelLoader;
import app.model.Notification;
import app.proto.Premium;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.world.GameWorld;

import app.world.GameContext;

/**
 * Adds up the reward time the server grants during the session, gives the world the ad points it
 * grants, and tells the reward tier the player has reached.
 */
class RewardTimer {
    private final LocalizedStrings strings;
    private final ProtoTypeLabelLoader labels;
    private final GameWorld world;
    private int seconds;
    private Premium.Tier.PremiumState tier = Premium.Tier.PremiumState.DEFAULT;

    RewardTimer(LocalizedStrings strings, ProtoTypeLabelLoader labels, GameWorld world, GameContext context) {
        this.strings = strings;
        this.labels = labels;
        this.world = world;
    }

    void addTime(int seconds) {
        this.seconds += seconds;
    }

    void addPoints(int points) {
        world.addAdPoints(points);
    }

    /**
     * A new tier is announced with its name; the same tier again is not.
     */
    void applyTier(Premium.Tier.PremiumState tier) {
        if (tier == this.tier) {
            return;
        }
        this.tier = tier;
        world.showNotification(new Notification(Formatter.format(strings.get("rewardTier"), labels.getLabel(tier))));
    }
}
