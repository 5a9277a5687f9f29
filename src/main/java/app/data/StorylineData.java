package app.data;

import app.data.GameDataProto.QuestDefinition;

/**
 * The storylines, by id, as read from data/storylines.data.
 */
public class StorylineData extends CatalogMap<QuestDefinition> {

}
