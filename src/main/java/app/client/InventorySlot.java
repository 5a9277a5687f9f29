/*
 * Client container kinds and their mapping to the protobuf container type.
 */
package app.client;

import app.proto.ItemProto;

public enum InventorySlot {
    LOOT,
    BACKPACK,
    BANK,
    HOUSE_VAULT,
    TRASH;

    /**
     * Only LOOT, BACKPACK and UNKNOWN map; UNKNOWN becomes TRASH and every other type throws
     * IllegalArgumentException.
     */
    public static InventorySlot fromProto(ItemProto.Container.ContainerType type) {
        switch (type) {
            case LOOT: return LOOT;
            case BACKPACK: return BACKPACK;
            case UNKNOWN: return TRASH;
            default: throw new IllegalArgumentException("Unknown container type: " + type);
        }
    }

    /**
     * BANK and HOUSE_VAULT have no protobuf counterpart here and throw; TRASH round-trips through
     * UNKNOWN.
     */
    public ItemProto.Container.ContainerType toProto() {
        switch (this) {
            case LOOT:      return ItemProto.Container.ContainerType.LOOT;
            case BACKPACK:  return ItemProto.Container.ContainerType.BACKPACK;
            case TRASH:     return ItemProto.Container.ContainerType.UNKNOWN;
            default: throw new IllegalArgumentException("Unknown container type: " + this);
        }
    }
}
