package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.OutfitData;
import app.outfits.MountData.MonsterDef;

/**
 * Loads a data file of MonsterDef entries into an OutfitData, keyed by each entry's getId, through
 * DataLoader.
 */
public class OutfitLoader extends DataLoader<OutfitData, MonsterDef> {

    public OutfitLoader(FileHandleResolver resolver) {
        super(resolver, MonsterDef.getDefaultInstance(), MonsterDef::getId, OutfitData::new);
    }

}
