package app.data;

import app.data.PetCatalog.PetDefinition;

/**
 * The pets, by id, as read from data/pets.data.
 */
public class PetData extends CatalogMap<PetDefinition> {

}
