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
    private int attackerId;
    private float elapsedSeconds;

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

    /**
     * True while the stack's attributes mark it locked.
     */
    public boolean isLocked() {
        return stack.getAttributes().getLocked();
    }

    /**
     * Whether the item has taken the attacker its definition names.
     */
    public boolean hasAttacker() {
        return attackerId > 0;
    }

    public void setAttacker(int attackerId) {
        this.attackerId = attackerId;
    }

    /**
     * Runs the item's time on by the frame's seconds.
     */
    public void advance(float deltaSeconds) {
        elapsedSeconds += deltaSeconds;
    }
}
