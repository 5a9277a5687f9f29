package app.data;

import app.data.GameDataProto.ProjectileDef;

/**
 * The projectiles, by id, as read from data/projectiles.data.
 */
public class ProjectileData extends CatalogMap<ProjectileDef> {

}
