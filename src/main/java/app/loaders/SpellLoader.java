package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.SpellData;
import app.data.GameDataProto.SpellInfo;

/**
 * Loads a data file of SpellInfo entries into a SpellData, keyed by each entry's getId, through
 * DataLoader.
 */
public class SpellLoader extends DataLoader<SpellData, SpellInfo> {

    public SpellLoader(FileHandleResolver resolver) {
        super(resolver, SpellInfo.getDefaultInstance(), SpellInfo::getId, SpellData::new);
    }

}
