/*
 * Plain JUnit checks, without Robolectric, of static helpers on which the inventory code relies:
 * EquipSlotIndex's fixed panel positions, StackMerger's grouping and lookup of like stacks, and
 * InventoryOps' merging, removing and index counting. Each test builds ItemStack protos through
 * stack() and reads the results out of libGDX IntMaps.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import app.battle.StackMerger;
import app.equipment.Equipment.Placement;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;

import com.badlogic.gdx.utils.IntMap;

import org.junit.Test;

/**
 * The rules that the inventory jobs rest on: where a worn item sits, how stacks are grouped, moved
 * into and taken out of a container.
 */
public class InventoryRulesTest {

    /**
     * Sets only the item id, count and slot; level and attributes keep their proto defaults.
     */
    private static ItemStack stack(int itemId, int count, int slot) {
        return ItemStack.newBuilder().setItemId(itemId).setCount(count).setSlot(slot).build();
    }

    @Test
    public void wornItemsSitInTheEquipmentPanelsFixedPlaces() {
        // NECK, WEAPON and PET_FOOD have fixed positions 0, 4 and 10, while SPELL_BOOK has none
        // and throws an IllegalStateException whose message ends in 12.
        assertEquals(0, EquipSlotIndex.slotIndex(Placement.Slot.NECK));
        assertEquals(4, EquipSlotIndex.slotIndex(Placement.Slot.WEAPON));
        assertEquals(10, EquipSlotIndex.slotIndex(Placement.Slot.PET_FOOD));
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> EquipSlotIndex.slotIndex(Placement.Slot.SPELL_BOOK));
        assertEquals("Unknown slot index: 12", error.getMessage());
    }

    @Test
    public void stacksAreGroupedByTheirAttributesLeavingBoundOnesOut() {
        ToggleCounter backpack = new ToggleCounter();
        backpack.put(0, stack(2, 5, 0));
        backpack.put(1, stack(2, 7, 1));
        backpack.put(2, stack(2, 3, 2).toBuilder().setAttributes(ItemAttributes.newBuilder().setBound(true)).build());
        backpack.put(3, stack(3, 1, 3));
        // Item 2 has stacks of 5, 7 and a bound 3; the bound one is left out, so one group under
        // key 0 counts 5 + 7 = 12, and item 3's stack is not touched.
        IntMap<ItemStack> grouped = StackMerger.groupStacksByAttributes(backpack, 2);
        assertEquals(1, grouped.size);
        assertEquals(12, grouped.get(0).getCount());
        // nothing of the item: one empty stack at slot 0
        ItemStack none = StackMerger.groupStacksByAttributes(backpack, 4).get(0);
        assertEquals(0, none.getCount());
    }

    @Test
    public void similarStacksComeLowestLevelFirst() {
        ToggleCounter backpack = new ToggleCounter();
        backpack.put(0, stack(1, 1, 0).toBuilder().setLevel(5).build());
        backpack.put(1, stack(1, 1, 1).toBuilder().setLevel(2).build());
        backpack.put(2, stack(1, 1, 2).toBuilder().setLevel(3)
                .setAttributes(ItemAttributes.newBuilder().setBound(true)).build());
        // Three item-1 stacks have levels 5, 2 and a bound 3; the bound one is excluded, so two
        // remain and the first has the lowest level, 2. The probe stack's slot 9 is not in the
        // backpack.
        assertEquals(2, StackMerger.collectSimilarItems(backpack, stack(1, 1, 9)).size);
        assertEquals(2, StackMerger.collectSimilarItems(backpack, stack(1, 1, 9)).first().getLevel());
    }

    @Test
    public void aStackIsMergedIntoItsSlotAndTakenOutOfIt() {
        IntMap<ItemStack> loot = new IntMap<>();
        // Stacks from slots 7 and 9 are merged into key 4: their counts add up to 3 + 2 = 5, and
        // the result's slot is rewritten to 4.
        InventoryOps.mergeItem(loot, stack(2, 3, 7), 4);
        InventoryOps.mergeItem(loot, stack(2, 2, 9), 4);
        assertEquals(5, loot.get(4).getCount());
        assertEquals(4, loot.get(4).getSlot());
        // Removing 2 of 5 leaves 3; removing the remaining 3 drops key 4 entirely rather than
        // leaving an empty stack.
        InventoryOps.removeItem(loot, stack(2, 2, 4));
        assertEquals(3, loot.get(4).getCount());
        InventoryOps.removeItem(loot, stack(2, 3, 4));
        assertFalse(loot.containsKey(4));
    }

    @Test
    public void anIndexCountsOnlyTheFreeSlotsBeforeIt() {
        IntMap<ItemStack> backpack = new IntMap<>();
        backpack.put(0, stack(1, 1, 0));
        backpack.put(2, stack(1, 1, 2));
        backpack.put(5, stack(1, 1, 5));
        // Slots 0, 2 and 5 are filled; before index 4 only slots 1 and 3 are free, which gives 2.
        assertEquals(2, InventoryOps.adjustIndex(backpack, 4));
    }
}
