package app.data;

import app.data.GameDataProto.MapEventCatalog;

/**
 * The game worlds, by id, as read from data/worlds.data.
 */
public class WorldData extends CatalogMap<MapEventCatalog> {

}
