package app.data;

import app.proto.PetData.MountTemplate;

/**
 * The mounts, by id, as read from data/mounts.data.
 */
public class MountData extends CatalogMap<MountTemplate> {

}
