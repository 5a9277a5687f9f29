package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.ExplosionData;
import app.data.GameDataProto.ExplosionDef;

/**
 * Loads a data file of ExplosionDef entries into an ExplosionData, keyed by each entry's getId,
 * with the parsing done in DataLoader.
 */
public class ExplosionLoader extends DataLoader<ExplosionData, ExplosionDef> {

    public ExplosionLoader(FileHandleResolver resolver) {
        super(resolver, ExplosionDef.getDefaultInstance(), ExplosionDef::getId, ExplosionData::new);
    }

}
