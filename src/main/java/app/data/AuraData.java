package app.data;

import app.data.CatalogData.CatalogItem;

/**
 * The auras, by id, as read from data/auras.data.
 */
public class AuraData extends CatalogMap<CatalogItem> {

}
