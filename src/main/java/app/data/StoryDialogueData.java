package app.data;

import app.data.GameDataProto.Dialogue;

/**
 * The story dialogues, by id, as read from data/story_dialogues.data.
 */
public class StoryDialogueData extends CatalogMap<Dialogue> {

}
