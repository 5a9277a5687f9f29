package app.data;

import app.data.GameDataProto.MarketItem;

/**
 * The monsters, by id, as read from data/monsters.data.
 */
public class MonsterData extends CatalogMap<MarketItem> {

}
