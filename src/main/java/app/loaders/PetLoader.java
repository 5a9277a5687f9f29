package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.PetData;
import app.data.PetCatalog.PetDefinition;

/**
 * Loads a data file of PetDefinition entries into a PetData, keyed by each entry's getId, through
 * DataLoader.
 */
public class PetLoader extends DataLoader<PetData, PetDefinition> {

    public PetLoader(FileHandleResolver resolver) {
        super(resolver, PetDefinition.getDefaultInstance(), PetDefinition::getId, PetData::new);
    }

}
