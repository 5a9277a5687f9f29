package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.StorylineData;
import app.data.Tiles.QuestDefinition;

/**
 * Loads a data file of QuestDefinition entries into a StorylineData, keyed by each entry's getId,
 * with the parsing done in DataLoader.
 */
public class StorylineLoader extends DataLoader<StorylineData, QuestDefinition> {

    public StorylineLoader(FileHandleResolver resolver) {
        super(resolver, QuestDefinition.getDefaultInstance(), QuestDefinition::getId, StorylineData::new);
    }

}
