package app.data;

import app.data.GameDataProto.ExplosionDef;

/**
 * The explosion effects, by id, as read from data/explosions.data.
 */
public class ExplosionData extends CatalogMap<ExplosionDef> {

}
