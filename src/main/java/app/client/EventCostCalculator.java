package app.client;

import app.proto.EventRequest;

import events.MapEventData;

/**
 * The coin price of buying a map event in the shop, before any sale.
 */
public class EventCostCalculator {

    /**
     * The price the event data gives the event; 0 marks an event that is not sold. The state of
     * the event does not change it.
     */
    public static int costOf(MapEventData.MapEvent event, EventRequest.MapEventInfo state) {
        return event.getPrice();
    }
}
