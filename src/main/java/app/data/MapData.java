package app.data;

import app.data.GameDataProto.MapInfo;

/**
 * The maps, by id, as read from data/maps.data.
 */
public class MapData extends CatalogMap<MapInfo> {

    /**
     * Told the player's map when the map's changes differ. Every map is read whole at start, so
     * none has to be loaded or dropped here.
     */
    public void onMapChanged(int pool) {
    }

}
