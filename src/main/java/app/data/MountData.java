package app.data;

import app.data.GameDataProto.MountTemplate;

/**
 * The mounts, by id, as read from data/mounts.data.
 */
public class MountData extends CatalogMap<MountTemplate> {

}
