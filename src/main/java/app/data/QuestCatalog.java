package app.data;

import app.data.MapChangeModule.MapChangeCollection;

/**
 * The quests, by id, as read from data/quests.data.
 */
public class QuestCatalog extends CatalogMap<MapChangeCollection> {

}
