package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.WorldData;
import events.MapEventData.MapEventCatalog;

/**
 * Loads a data file of MapEventCatalog entries into a WorldData, keyed by each entry's getId, with
 * the parsing done in DataLoader.
 */
public class WorldLoader extends DataLoader<WorldData, MapEventCatalog> {

    public WorldLoader(FileHandleResolver resolver) {
        super(resolver, MapEventCatalog.getDefaultInstance(), MapEventCatalog::getId, WorldData::new);
    }

}
