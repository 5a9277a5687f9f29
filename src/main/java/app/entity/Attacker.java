package app.entity;

import app.data.ItemDefs.ItemRecord;
import app.equipment.Equipment.Placement;
import app.proto.ItemProto.ItemStack;

/**
 * An item the player wears, with the definition of its kind.
 */
public class Attacker {

    private final ItemStack stack;
    private final ItemRecord definition;

    public Attacker(ItemStack stack, ItemRecord definition) {
        this.stack = stack;
        this.definition = definition;
    }

    /**
     * The slot the item is worn in, as its definition gives it.
     */
    public Placement.Slot getSlot() {
        return definition.getEquipInfo().getSlot();
    }

    public ItemStack getStack() {
        return stack;
    }

    public ItemRecord getDefinition() {
        return definition;
    }
}
