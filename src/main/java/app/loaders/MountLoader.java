package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.MountData;
import app.proto.PetData.MountTemplate;

/**
 * Loads a data file of MountTemplate entries into a MountData, keyed by each entry's getId,
 * through DataLoader.
 */
public class MountLoader extends DataLoader<MountData, MountTemplate> {

    public MountLoader(FileHandleResolver resolver) {
        super(resolver, MountTemplate.getDefaultInstance(), MountTemplate::getId, MountData::new);
    }

}
