/*
 * Helpers for the client's item containers, each an IntMap from slot index to an immutable
 * protobuf ItemStack. Changes build a modified copy with toBuilder and put it back under the key,
 * keeping each stack's slot field equal to its key. Other helpers count stacks by item id, turn
 * player state into weight and slot limits, and pick the world's map for an InventorySlot.
 */
package app.client;

import com.badlogic.gdx.utils.IntMap;

import app.world.GameWorld;
import app.equipment.Equipment.Placement;
import app.entity.Attacker;
import app.data.ItemDefs;
import app.proto.ItemProto;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;

public class InventoryOps {
    /**
     * Attribute set with only the flag on; countUsableItems treats stacks carrying exactly this,
     * or default attributes, as plain.
     */
    private static final ItemProto.ItemAttributes defaultAttributes = ItemProto.ItemAttributes.newBuilder().setFlag(true).build();

    /**
     * An empty slot gets a copy of mergeItem rewritten to idx; otherwise counts add (5 plus 3
     * gives 8) and every other field comes from the existing stack.
     */
    public static void mergeItem(IntMap<ItemProto.ItemStack> items, ItemStack mergeItem, int idx) {
        ItemStack existing = items.get(idx);
        if (existing == null) {
            items.put(idx, mergeItem.toBuilder().setSlot(idx).build());
        } else {
            items.put(idx, existing.toBuilder().setCount(existing.getCount() + mergeItem.getCount()).setSlot(idx).build());
        }
    }

    /**
     * Every attacker adds its base weight; only backpack-slot ones also add five times their
     * effective tier, taken from collected progress against the player's level.
     */
    private static int countItemWeight(GameWorld clientWorld) {
        int weight = 0;
        for (Attacker attacker : clientWorld.getAttackers().values()) {
            ItemDefs.ItemRecord item = attacker.getDefinition();
            ItemDefs.ItemStats stats = item.getStats();
            weight += stats.getWeightInfo().getWeight();
            if (stats.getSlotType() != Placement.Slot.BACKPACK) continue;
            int collectedItems = attacker.getStack().getAttributes().getProgress().getCollected();
            int requiredItems = clientWorld.getPlayer().getLevel();
            weight += RarityMath.getEffectiveTier(item.getBaseTier(), collectedItems, requiredItems) * 5;
        }
        return weight;
    }

    public static int getRemainingCapacity(GameWorld clientWorld) {
        int remainingCapacity = 100 - countItemWeight(clientWorld);
        if (!clientWorld.getPlayer().isPremium()) {
            return 145 - remainingCapacity;
        } else {
            return 170 - remainingCapacity;
        }
    }

    public static int getBaseCapacity(GameWorld clientWorld) {
        if (clientWorld.getPlayer().isPremium()) return 300;
        else return 150;
    }

    /**
     * TRASH and any unlisted value get a fresh empty map that nothing else holds, so writes to it
     * are not kept.
     */
    public static IntMap<ItemStack> getContainerItems(GameWorld world, InventorySlot slot) {
        switch (slot) {
            case LOOT:
                return world.getLootCounter();
            case BACKPACK:
                return world.getBackpack();
            case BANK:
                return world.getStorage();
            case HOUSE_VAULT:
                return world.getHouseOwnership().getVault();
            default:
                return new IntMap<>();
        }
    }

    /**
     * Subtracts one per occupied key below the index, in any iteration order: keys 0, 2 and 5 with
     * index 4 give 2.
     */
    public static int adjustIndex(IntMap<ItemStack> items, int indexInBackpack) {
        IntMap.Keys keys = items.keys();
        int adjusted = indexInBackpack;
        while (keys.hasNext) {
            int key = keys.next();
            if (key < indexInBackpack) {
                adjusted--;
            }
        }
        return adjusted;
    }

    /**
     * Sums counts of every stack with this id, whatever its attributes.
     */
    public static int countItemsOfType(int internalName, Iterable<ItemStack> items) {
        int count = 0;
        for (ItemStack item : items) {
            if (item.getItemId() == internalName) {
                count += item.getCount();
            }
        }
        return count;
    }

    public static int countUsableItems(int internalName, Iterable<ItemStack> items, boolean countBanked, boolean noEffect) {
        int count = 0;
        for (ItemStack item : items) {
            if (item.getItemId() == internalName) {
                // With countBanked false, stacks marked banked are skipped.
                if (!countBanked && item.getAttributes().getBanked()) {
                    continue;
                }
                boolean effect =
                        ItemComparisons.sameItem(item.getAttributes(), ItemAttributes.getDefaultInstance())
                                || ItemComparisons.sameItem(item.getAttributes(), defaultAttributes);
                // With noEffect true every stack of the id counts; with it false only stacks whose
                // attributes equal the default or defaultAttributes do.
                if (!noEffect && !effect) {
                    continue;
                }
                count += item.getCount();
            }
        }
        return count;
    }

    /**
     * Premium raises the slot limit from 40 to 60, as it raises base capacity from 150 to 300.
     */
    public static int getMaxSlots(GameWorld clientWorld) {
        if (clientWorld.getPlayer().isPremium()) return 60;
        else return 40;
    }

    public static void removeItem(IntMap<ItemStack> items, ItemStack rm) {
        ItemStack item = items.get(rm.getSlot());
        // The stack is found by rm's own slot field; removing the whole count drops the key,
        // otherwise the count shrinks by rm's count.
        if (item.getCount() == rm.getCount()) {
            items.remove(rm.getSlot());
        } else {
            items.put(rm.getSlot(), item.toBuilder().setCount(item.getCount() - rm.getCount()).build());
        }
    }

    public static void swapItems(IntMap<ItemStack> items, ItemStack from, ItemStack to) {
        // Both puts read the original from and to arguments, so the first does not affect the
        // second; each stack moves to the other's key with its slot field rewritten.
        items.put(from.getSlot(), to.toBuilder().setSlot(from.getSlot()).build());
        items.put(to.getSlot(), from.toBuilder().setSlot(to.getSlot()).build());
    }
}
