package app.data;

import app.proto.Body.Cell2;
import events.MapEventData.HouseEntry;
import events.MapEventData.MapEventCatalog;

import com.badlogic.gdx.utils.ObjectIntMap;

/**
 * The game worlds, by id, as read from data/worlds.data.
 */
public class WorldData extends CatalogMap<MapEventCatalog> {

    /**
     * The cells of the world's houses, each with the id of its house.
     */
    public ObjectIntMap<Cell2> getCounts(int worldId) {
        ObjectIntMap<Cell2> cells = new ObjectIntMap<>();
        for (HouseEntry house : get(worldId).getHousesList()) {
            for (Cell2 tile : house.getTilesList()) {
                cells.put(tile, house.getId());
            }
        }
        return cells;
    }

}
