/*
 * Queues a localized global-war action 10 seconds after it sees the world's paused flag set. It
 * clears that flag as soon as it sees it.
 */
package app.core;

import app.messages.QueuedAction;
import app.messages.QueuedAction.Kind;
import app.assets.Assets;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.world.GameWorld;
import java.util.concurrent.TimeUnit;

public class WarStatusChecker {

    private final Assets assets;
    private final GameWorld world;

    private final Clock clock;
    /**
     * Long.MAX_VALUE means nothing is scheduled, because now can never reach it.
     */
    private long nextCheckTime;

    public WarStatusChecker(Assets assets, GameWorld world) {
        this(assets, world, new Clock());
    }

    WarStatusChecker(Assets assets, GameWorld world, Clock clock) {
        this.assets = assets;
        this.world = world;
        this.clock = clock;
        this.nextCheckTime = Long.MAX_VALUE;
    }

    // The broadcast is shown 10 seconds after the world raised its flag.
    public void checkWarStatus() {
        long now = clock.now();

        // The deadline is checked before the flag. A flag seen in the same call schedules a new
        // deadline instead of firing. A flag seen again before firing pushes the deadline back
        // another 10 seconds.
        if (now >= nextCheckTime) {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            world.getQueuedActions().add(new QueuedAction(strings.get("globalWarActive"), Kind.GLOBAL_WAR));
            nextCheckTime = Long.MAX_VALUE;
        }

        if (world.isPaused()) {
            world.setPaused(false);
            nextCheckTime = now + TimeUnit.SECONDS.toMillis(10L);
        }
    }

}
