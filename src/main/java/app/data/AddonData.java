package app.data;

import app.data.ItemCatalog.AchievementDef;

/**
 * The outfit addons, by id, as read from data/addons.data.
 */
public class AddonData extends CatalogMap<AchievementDef> {

}
