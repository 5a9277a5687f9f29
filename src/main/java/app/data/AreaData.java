package app.data;

import app.data.GameDataProto.AreaDef;

/**
 * The named areas of the maps, by id, as read from data/areas.data.
 */
public class AreaData extends CatalogMap<AreaDef> {

}
