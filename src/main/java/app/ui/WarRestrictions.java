/*
 * Two guards that, when an action must be blocked, post a localized error notification and return
 * true; otherwise they return false and do nothing else.
 */
package app.ui;

import app.model.Notification;
import app.entity.PlayerProfile;
import app.util.LocalizedStrings;
import app.world.GameWorld;
import app.assets.Assets;

public class WarRestrictions {

    public static boolean checkCannotAct(GameWorld game, Assets assets) {

        // Acting is refused while the local player is in a global war.
        if (game.getPlayer().isInGlobalWar()) {

            LocalizedStrings strings = new LocalizedStrings(assets, "Status");

            game.showNotification(new Notification(strings.get("cannotActUnderGlobalWar"), Notification.NotificationType.ERROR));

            return true;
        }
        
        return false;
    }

    public static boolean checkCannotTrade(PlayerProfile player, GameWorld game, Assets assets) {

        // Trading is refused whenever the other player's faction differs from the local player's.
        if (!player.getFaction().equals(game.getPlayer().getFaction())) {

            LocalizedStrings strings = new LocalizedStrings(assets, "Status");

            game.showNotification(new Notification(strings.get("cannotTradeUnderGlobalWar"), Notification.NotificationType.ERROR));

            return true;
        }

        return false;
    }
}
