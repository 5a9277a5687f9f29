/*
 * Turns gesture hints off by itself once the player has made enough actions, and tells the player
 * with a notification. disableGestureHints can be called repeatedly: below 25 recorded actions it
 * does nothing, and after the first change the automatic-disable flag in GameSettings makes later
 * calls return early.
 */
package app.core;

import app.util.LocalizedStrings;
import app.model.Notification;
import app.world.GameWorld;
import app.client.GameSettings;
import app.assets.Assets;

public class GestureHintGuard {

    private final GameWorld player;
    private final GameSettings settings;
    private final Assets context;

    public void disableGestureHints() {
        if (player.getStats().getActionCount() < 25) {
            return;
        }
        if (settings.isGestureHintsDisabledAutomatically()) {
            return;
        }

        // The flag is set together with the hint switch, so even if the player turns hints back on
        // later this method will not turn them off or notify again.
        settings.setGestureHintsDisabledAutomatically(true);
        settings.setShowGestureHints(false);
        LocalizedStrings strings = new LocalizedStrings(context, "Status");
        Notification kn = new Notification(strings.get("gestureHintsDisabledAutomatically"),
                Notification.NotificationType.UNKNOWN, strings.get("dismiss"));
        player.showNotification(kn);
    }

    public GestureHintGuard(Assets context, GameWorld player, GameSettings settings) {
        this.context = context;
        this.player = player;
        this.settings = settings;
    }

}
