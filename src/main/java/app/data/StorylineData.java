package app.data;

import app.data.Tiles.QuestDefinition;

/**
 * The storylines, by id, as read from data/storylines.data.
 */
public class StorylineData extends CatalogMap<QuestDefinition> {

}
