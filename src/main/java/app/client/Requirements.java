package app.client;

import app.data.GameDataProto.Item.ItemProperties.PlayerRequirements;
import app.entity.PlayerProfile;

/**
 * Checks of what a player must be to use an item.
 */
public class Requirements {

    /**
     * Met when the player has at least the level asked for and, where premium is asked for, is
     * premium.
     */
    public static boolean areMet(PlayerRequirements requirements, PlayerProfile player) {
        if (player.getLevel() < requirements.getLevel()) {
            return false;
        }
        return !requirements.getPremium() || player.isPremium();
    }
}
