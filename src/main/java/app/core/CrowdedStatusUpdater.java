/*
 * Keeps a player's crowded flag in step with the number of nearby players. refresh is meant to be
 * called repeatedly: it clears the flag whenever the fade-names-in-crowds setting is off,
 * otherwise changes it at most once per CHANGE_TIMEOUT, and posts a notice only when the flag
 * turns on.
 */
package app.core;

import app.util.Clock;
import app.util.LocalizedStrings;
import app.model.Notification;
import app.client.GameSettings;
import app.world.GameWorld;
import app.assets.Assets;

public class CrowdedStatusUpdater {

    //------Static_fields---------
    private static long CHANGE_TIMEOUT = 10_000L;

    //----------Fields------------
    private final GameWorld player;
    private final GameSettings world;
    private final Assets context;
    private final Clock clock;

    /**
     * Time of the last accepted change; it starts at 0, and the forced reset when the setting is
     * off does not update it.
     */
    private long lastUpdateTime;

    //----------Properties--------
    public CrowdedStatusUpdater(GameWorld player, GameSettings world, Assets context) {
        this.player = player;
        this.world = world;
        this.context = context;
        this.clock = new Clock();
    }

    //-begin-------------------------------------------------------------------------
    //   Обновляет флаг скопления игроков рядом (больше 35),
    //   не чаще одного раза в CHANGE_TIMEOUT.
    //   Если настройка выключена - сбрасывает флаг
    //-------------------------------------------------------------------------
    //----------Public------------
    public void refresh() {
        if (!this.world.isFadeNamesInCrowds()) {
            this.player.setReady(false);
            return;
        }

        // Strictly more than 35, so 36 nearby players count as crowded and 35 do not.
        boolean isCrowded = this.player.getNearbyPlayers().size > 35;
        // Nothing is done when the flag already matches, so the timeout only limits real changes.
        if(isCrowded == this.player.isReady()) {
            return;
        }

        long currentTime = this.clock.now();
        // With the last change at 5000 and now at 12000, the gap of 7000 is under 10000 and the
        // change waits; at 15000 it goes through.
        if(currentTime - this.lastUpdateTime < CHANGE_TIMEOUT) {
            return;
        }

        this.player.setReady(isCrowded);
        this.lastUpdateTime = currentTime;

        // Only the change to crowded posts a notification; clearing the flag is silent.
        if(isCrowded) {
            LocalizedStrings strings = new LocalizedStrings(this.context, "Status");
            this.player.showNotification(
                    new Notification(strings.get("crowded"))
            );
        }
    }

}
