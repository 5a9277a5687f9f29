package app.data;

import app.data.ItemDefs.ItemRecord;

/**
 * The items, by id, as read from data/items.data.
 */
public class Inventory extends CatalogMap<ItemRecord> {

}
