package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.NpcData;
import app.data.GameDataProto.NpcDefinition;

/**
 * Loads a data file of NpcDefinition entries into an NpcData, keyed by each entry's getId, through
 * DataLoader.
 */
public class NpcLoader extends DataLoader<NpcData, NpcDefinition> {

    public NpcLoader(FileHandleResolver resolver) {
        super(resolver, NpcDefinition.getDefaultInstance(), NpcDefinition::getId, NpcData::new);
    }

}
