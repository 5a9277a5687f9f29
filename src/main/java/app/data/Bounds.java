package app.data;

import app.data.GameDataProto.EntityDefinition;

/**
 * The map tiles, by id, as read from data/tiles.data.
 */
public class Bounds extends CatalogMap<EntityDefinition> {

    public EntityDefinition getTile(int id) {
        return get(id);
    }

}
