package app.data;

import app.data.MapChangeModule.MapChangeCollection;

/**
 * The starter packs, by id, as read from data/starter_packs.data: each pack's rewards, addons,
 * pets, mounts and auras.
 */
public class StarterPackData extends CatalogMap<MapChangeCollection> {

}
