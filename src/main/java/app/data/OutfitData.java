package app.data;

import app.outfits.MountData.MonsterDef;

/**
 * The outfits, by id, as read from data/outfits.data.
 */
public class OutfitData extends CatalogMap<MonsterDef> {

}
