/*
 * Turns a source of map events into the cell source that MapDetails takes, so the minimap centres
 * on the event's cell.
 */
package ui.details;

import app.assets.Assets;
import app.client.GameSettings;
import app.context.GameContext;
import app.world.GameWorld;

import events.MapEventData;

import java.util.concurrent.Callable;

/**
 * Shows a minimap view around the cell of a map event.
 */
public class EventListLoader extends MapDetails {
    public EventListLoader(GameWorld game, Assets context, GameContext gameContext, GameSettings gameSettings, Callable<MapEventData.MapEvent> source) {
        super(game, context, gameContext.getData(), gameSettings, () -> {
            // The source is called again on each call, so a later event is picked up; a null event
            // gives a null cell.
            MapEventData.MapEvent event = source.call();
            return event == null ? null : event.getCell();
        });
    }
}
