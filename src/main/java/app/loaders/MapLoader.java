package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.MapData;
import app.data.GameDataProto.MapInfo;

/**
 * Loads a data file of MapInfo entries into a MapData, keyed by each entry's getId, through
 * DataLoader.
 */
public class MapLoader extends DataLoader<MapData, MapInfo> {

    public MapLoader(FileHandleResolver resolver) {
        super(resolver, MapInfo.getDefaultInstance(), MapInfo::getId, MapData::new);
    }

}
