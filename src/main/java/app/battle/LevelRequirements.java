/*
 * Gates on the player: premium players always pass, and others need level 20 or higher.
 */
package app.battle;

import app.entity.PlayerProfile;
import app.world.GameWorld;

public class LevelRequirements {
    public static int requiredLevel() {
        return 20;
    }

    public static boolean meetsLevelRequirement(GameWorld world) {
        PlayerProfile profile = world.getPlayer();
        return profile.isPremium() || profile.getLevel() >= requiredLevel();
    }
}
