package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.ProjectileData;
import app.data.GameDataProto.ProjectileDef;

/**
 * Loads a data file of ProjectileDef entries into a ProjectileData, keyed by each entry's getId,
 * with the parsing and filling done in DataLoader.
 */
public class ProjectileLoader extends DataLoader<ProjectileData, ProjectileDef> {

    public ProjectileLoader(FileHandleResolver resolver) {
        super(resolver, ProjectileDef.getDefaultInstance(), ProjectileDef::getId, ProjectileData::new);
    }

}
