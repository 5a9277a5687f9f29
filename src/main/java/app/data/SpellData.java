package app.data;

import app.data.GameDataProto.SpellInfo;

/**
 * The spells, by id, as read from data/spells.data.
 */
public class SpellData extends CatalogMap<SpellInfo> {

}
