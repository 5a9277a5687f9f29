package app.sync2;

import app.client.BoostInventory;
import app.model.Notification;
import app.util.LocalizedStrings;
import app.world.GameWorld;

/**
 * Called when a purchase was refused because its discount no longer holds.
 */
class DiscountSync {

    /**
     * Forgets the known discounts, so the shops show full prices until the server sends the new
     * ones, and tells the player.
     */
    static void reconcile(GameWorld world, LocalizedStrings strings) {
        world.getShop().setBoostInventory(new BoostInventory());
        world.showNotification(new Notification(strings.get("pricesChanged"), Notification.NotificationType.ERROR));
    }
}
