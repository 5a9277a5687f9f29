package app.property.watch;

import app.client.VersionedIntMap;
import app.proto.EventRequest;
import app.util.Clock;
import app.world.GameWorld;

import java.util.concurrent.TimeUnit;

/**
 * Reports a change when the events' version changes or when the earliest future event end time has
 * been reached. A timed-out event is reported even if the version did not change.
 */
public class MapEventsWatcher extends PropertyWatcher {
    private final VersionedIntMap<EventRequest.MapEventInfo> lastEvents = new VersionedIntMap<>();
    private final Clock clock;
    /**
     * Epoch milliseconds of the nearest event end time after the last reported change.
     * Long.MAX_VALUE means no timed change is pending.
     */
    private long nextExpiry;

    protected MapEventsWatcher(GameWorld game) {
        this(game, new Clock());
    }

    /**
     * Lets the caller supply the time source. The other constructor uses a new Clock.
     */
    MapEventsWatcher(GameWorld game, Clock clock) {
        super(game);
        this.clock = clock;
        nextExpiry = Long.MAX_VALUE;
    }

    @Override
    boolean update() {
        var events = game.getEventInfos();
        var current = clock.now();
        // Also report a change once the earliest pending event end time has passed.
        if (events.sameVersion(lastEvents) && current < nextExpiry) {
            return false;
        }
        // Recomputed from scratch so that an expiry that has already passed does not fire again.
        nextExpiry = Long.MAX_VALUE;
        for (var e : game.getEventInfos().values()) {
            // activeUntil is in seconds, so it is converted to match the clock. For example,
            // 1,700 s becomes 1,700,000 ms.
            long expiry = TimeUnit.SECONDS.toMillis(e.getActiveUntil());
            // Only end times strictly after now count. An event ending exactly now is skipped, and
            // if none are in the future the value stays Long.MAX_VALUE.
            if (expiry > current && expiry < nextExpiry) {
                nextExpiry = expiry;
            }
        }
        lastEvents.copyFrom(events);
        return true;
    }
}
