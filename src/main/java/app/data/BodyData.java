package app.data;

import app.data.GameDataProto.BodyDef;

/**
 * The player bodies, by id, as read from data/bodys.data.
 */
public class BodyData extends CatalogMap<BodyDef> {

}
