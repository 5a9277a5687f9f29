package app.core;

import app.hud.BroadcastDisplay;
import app.model.BroadcastMessage;
import app.assets.Assets;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.world.GameWorld;
import java.util.concurrent.TimeUnit;

public class WarStatusChecker {

    private final Assets assets;
    private final GameWorld world;

    private final Clock clock;
    private long nextCheckTime;

    public WarStatusChecker(Assets assets, GameWorld world) {
        this(assets, world, new Clock());
    }

    WarStatusChecker(Assets assets, GameWorld world, Clock clock) {
        this.assets = assets;
        this.world = world;
        this.clock = clock;
        // Long.MAX_VALUE means no broadcast is pending.
        this.nextCheckTime = Long.MAX_VALUE;
    }

    // The broadcast is shown 10 seconds after the world raised its flag.
    public void checkWarStatus() {
        long now = clock.now();

        // The pending broadcast fires once, then is disarmed.
        if (now >= nextCheckTime) {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            BroadcastDisplay.show(new BroadcastMessage(strings.get("globalWarActive"), BroadcastMessage.Type.GLOBAL_WAR), world);
            nextCheckTime = Long.MAX_VALUE;
        }

        // A pause request is consumed by unpausing right away. It arms the broadcast 10 seconds
        // later, and a new request before then pushes the deadline back. This runs after the
        // deadline check, so a broadcast and a new request in one call leave a fresh deadline.
        if (world.isPauseRequested()) {
            world.setPaused(false);
            nextCheckTime = now + TimeUnit.SECONDS.toMillis(10L);
        }
    }

}
