package app.data;

import app.data.GameDataProto.NpcDefinition;

/**
 * The NPCs, by id, as read from data/npcs.data.
 */
public class NpcData extends CatalogMap<NpcDefinition> {

}
