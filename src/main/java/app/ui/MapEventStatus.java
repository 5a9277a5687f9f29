/*
 * Derives each map event's state from the world's per-event info and a clock, then uses that state
 * for availability, sort order and icon choice. An event with no info is read as the default
 * instance, so its active-until and cooldown-end values are zero. A zero cooldown end is treated
 * as never used. Times stored in the info are in seconds and are compared with the clock's
 * milliseconds converted to seconds.
 */
package app.ui;

import app.client.EventCostCalculator;
import events.MapEventData;
import app.proto.EventRequest;
import app.util.Clock;
import app.world.GameWorld;

import java.util.concurrent.TimeUnit;

public class MapEventStatus {

    public static boolean isAvailable(GameWorld world, MapEventData.MapEvent ev, Clock clock) {
        EventRequest.MapEventInfo info = world.getEventInfos().get(ev.getId(), EventRequest.MapEventInfo.getDefaultInstance());
        int eventCost = EventCostCalculator.costOf(ev, info);
        // Available means the event has a positive cost and is waiting on a cooldown: it is not
        // active, its cooldown has not passed, it is not done, and it has been used before.
        return eventCost > 0 && !isActive(world, ev.getId(), clock) && !isReadyNow(world, ev.getId(), clock) && !isDone(world, ev.getId()) && !isNeverUsed(world, ev.getId());
    }

    /**
     * Sort order: active events come first, the longest-running first. Done events come next, then
     * ready events with the earliest cooldown end first. The rest are sorted by cooldown end
     * ascending, and never-used events come last because their end is Long.MAX_VALUE.
     */
    public static int compareEvents(GameWorld world, Clock clock, MapEventData.MapEvent e1, MapEventData.MapEvent e2) {
        boolean active1 = isActive(world, e1.getId(), clock);
        boolean active2 = isActive(world, e2.getId(), clock);
        int compareTypes = -Boolean.compare(active1, active2);
        int compareDuration = -Long.compare(getActiveUntil(world, e1.getId()), getActiveUntil(world, e2.getId()));

        // For two active events, the active-until times decide, later first. Comparing 500 with
        // 300 gives a negative result, so the 500 event sorts ahead.
        if (active1 && active2) {
            return compareDuration;
        }
        if (compareTypes != 0) {
            return compareTypes;
        }

        boolean done1 = isDone(world, e1.getId());
        boolean done2 = isDone(world, e2.getId());
        int compareDoneTypes = -Boolean.compare(done1, done2);
        if (compareDoneTypes != 0) {
            return compareDoneTypes;
        }

        boolean ready1 = isReadyNow(world, e1.getId(), clock);
        boolean ready2 = isReadyNow(world, e2.getId(), clock);
        int compareReadyTypes = -Boolean.compare(ready1, ready2);
        int comparePeriod = Long.compare(getCooldownEnd(world, e1.getId()), getCooldownEnd(world, e2.getId()));

        if (ready1 && ready2) {
            return comparePeriod;
        }
        if (compareReadyTypes != 0) {
            return compareReadyTypes;
        }

        // Neither event is ready, so both are cooling down or never used, and the earlier cooldown
        // end comes first.
        return comparePeriod;
    }

    public static String getIconName(GameWorld world, int id, Clock clock) {
        // Checks run in priority order, so an active event shows the active icon even if it is
        // also done or ready.
        if (isActive(world, id, clock)) {
            return "icon_map_event_active";
        } else if (isReadyNow(world, id, clock) || isDone(world, id)) {
            return "icon_map_event_ready";
        } else if (isNeverUsed(world, id)) {
            return "icon_map_event_inactive";
        } else {
            return "icon_map_event_not_ready";
        }
    }

    private static long getCooldownEnd(GameWorld world, int id) {
        long cooldownEnd = world.getEventInfos().get(id, EventRequest.MapEventInfo.getDefaultInstance()).getCooldownEnd();
        // Zero, which includes the default for an event with no info, maps to Long.MAX_VALUE. Such
        // events count as never used and are never counted as ready.
        return cooldownEnd == 0 ? Long.MAX_VALUE : cooldownEnd;
    }

    private static long getActiveUntil(GameWorld world, int id) {
        return world.getEventInfos().get(id, EventRequest.MapEventInfo.getDefaultInstance()).getActiveUntil();
    }

    private static boolean isActive(GameWorld world, int id, Clock clock) {
        // An active-until value equal to the current second counts as ended.
        return getActiveUntil(world, id) > TimeUnit.MILLISECONDS.toSeconds(clock.now());
    }

    private static boolean isNeverUsed(GameWorld world, int id) {
        return getCooldownEnd(world, id) == Long.MAX_VALUE;
    }

    private static boolean isDone(GameWorld world, int id) {
        return world.getEventInfos().get(id, EventRequest.MapEventInfo.getDefaultInstance()).getDone();
    }

    private static boolean isReadyNow(GameWorld world, int id, Clock clock) {
        // A cooldown end equal to the current second already counts as ready.
        return getCooldownEnd(world, id) <= TimeUnit.MILLISECONDS.toSeconds(clock.now());
    }

}
