/*
 * Maps each listed equipment slot to a fixed index from 0 to 10; any other slot value throws an
 * IllegalStateException that reports the slot's number.
 */
package app.client;

import app.equipment.Equipment.Placement;

public class EquipSlotIndex {
    public static int slotIndex(Placement.Slot slot) {
        return switch (slot) {
            case NECK -> 0;
            case HEAD -> 1;
            case FINGER -> 2;
            case BACKPACK -> 3;
            case WEAPON -> 4;
            case CHEST -> 5;
            case OFF_HAND -> 6;
            case TOOL -> 7;
            case FEET -> 8;
            case LEGS -> 9;
            case PET_FOOD -> 10;
            default -> throw new IllegalStateException("Unknown slot index: " + slot.getNumber());
        };
    }
}
