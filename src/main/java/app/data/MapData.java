package app.data;

import app.data.GameDataProto.MapInfo;

/**
 * The maps, by id, as read from data/maps.data.
 */
public class MapData extends CatalogMap<MapInfo> {

}
