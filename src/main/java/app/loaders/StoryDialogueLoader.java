package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.StoryDialogueData;
import app.data.GameDataProto.Dialogue;

/**
 * Loads a data file of Dialogue entries into a StoryDialogueData, keyed by each entry's getId,
 * with the parsing done in DataLoader.
 */
public class StoryDialogueLoader extends DataLoader<StoryDialogueData, Dialogue> {

    public StoryDialogueLoader(FileHandleResolver resolver) {
        super(resolver, Dialogue.getDefaultInstance(), Dialogue::getId, StoryDialogueData::new);
    }

}
