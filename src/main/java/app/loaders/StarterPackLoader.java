package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.StarterPackData;
import app.data.MapChangeModule.MapChangeCollection;

/**
 * Loads a data file of MapChangeCollection entries into a StarterPackData, keyed by each entry's
 * getId, with the parsing and filling done by DataLoader.
 */
public class StarterPackLoader extends DataLoader<StarterPackData, MapChangeCollection> {

    public StarterPackLoader(FileHandleResolver resolver) {
        super(resolver, MapChangeCollection.getDefaultInstance(), MapChangeCollection::getId, StarterPackData::new);
    }

}
