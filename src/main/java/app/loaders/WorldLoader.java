package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.WorldData;
import app.data.GameDataProto.MapEventCatalog;

public class WorldLoader extends DataLoader<WorldData, MapEventCatalog> {

    public WorldLoader(FileHandleResolver resolver) {
        super(resolver, MapEventCatalog.getDefaultInstance(), MapEventCatalog::getId, WorldData::new);
    }

}
