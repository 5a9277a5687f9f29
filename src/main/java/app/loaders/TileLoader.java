package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.Bounds;
import app.data.GameDataProto.EntityDefinition;

/**
 * Loads a data file of EntityDefinition entries into a Bounds, keyed by each entry's getId, with
 * the parsing done in DataLoader.
 */
public class TileLoader extends DataLoader<Bounds, EntityDefinition> {

    public TileLoader(FileHandleResolver resolver) {
        super(resolver, EntityDefinition.getDefaultInstance(), EntityDefinition::getId, Bounds::new);
    }

}
