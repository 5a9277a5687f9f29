package data;

import app.data.WorldData;

/**
 * Look-ups built from the game data.
 */
public class DataRegistry {

    private final MapEvents mapEvents;

    public DataRegistry(WorldData worlds) {
        this.mapEvents = new MapEvents(worlds);
    }

    public MapEvents getMapEvents() {
        return mapEvents;
    }
}
