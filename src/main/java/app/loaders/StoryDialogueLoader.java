package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.StoryDialogueData;
import app.data.GameDataProto.StoryDialogueDef;

public class StoryDialogueLoader extends DataLoader<StoryDialogueData, StoryDialogueDef> {

    public StoryDialogueLoader(FileHandleResolver resolver) {
        super(resolver, StoryDialogueDef.getDefaultInstance(), StoryDialogueDef::getId, StoryDialogueData::new);
    }

}
