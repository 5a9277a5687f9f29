package app.data;

import events.MapEventData.MapEventCatalog;

/**
 * The game worlds, by id, as read from data/worlds.data.
 */
public class WorldData extends CatalogMap<MapEventCatalog> {

}
