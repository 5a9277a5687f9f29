/*
 * Reads every stack held by a ToggleCounter and keeps those with a given item id. It either adds
 * up their counts per distinct attribute set, or collects the stacks that ItemStackRules calls
 * similar to a target and sorts them by level. Both methods return at least one stack: when
 * nothing matches they return a single stack with count 0 in slot 0.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;

import app.client.ItemStackRules;
import app.client.ToggleCounter;
import app.proto.ItemProto;

/**
 * Utility methods for combining similar item stacks.
 * <p>
 * Stacks are grouped by their attributes, or collected when they are similar to a given stack.
 */
public class StackMerger {

    /**
     * Stacks rejected by ItemStackRules.isEligible are skipped. Stacks with equal attributes are
     * merged, so two stacks of 4 and 6 with the same attributes become one stack of 10. The merged
     * stacks get new slot numbers 0, 1, 2 and so on, in the map's iteration order.
     */
    public static IntMap<ItemProto.ItemStack> groupStacksByAttributes(ToggleCounter cache, int itemId) {
        ObjectIntMap<ItemProto.ItemAttributes> totals = new ObjectIntMap<>();
        for (ItemProto.ItemStack item : cache.values()) {
            if (item.getItemId() != itemId || !ItemStackRules.isEligible(item)) {
                continue;
            }
            ItemProto.ItemAttributes key = item.getAttributes();
            totals.put(key, totals.get(key, 0) + item.getCount());
        }

        IntMap<ItemProto.ItemStack> result = new IntMap<>();
        for (ObjectIntMap.Entry<ItemProto.ItemAttributes> entry : totals) {
            int slot = result.size;
            ItemProto.ItemStack aggregated = ItemProto.ItemStack.newBuilder()
                    .setItemId(itemId)
                    .setCount(entry.value)
                    .setAttributes(entry.key)
                    .setSlot(slot)
                    .build();
            result.put(slot, aggregated);
        }

        if (result.isEmpty()) {
            result.put(0, ItemProto.ItemStack.newBuilder()
                    .setItemId(itemId)
                    .setCount(0)
                    .setSlot(0)
                    .build());
        }
        return result;
    }

    /**
     * Only stacks with the target's item id are tested for similarity. The matches are sorted by
     * ascending level.
     */
    public static Array<ItemProto.ItemStack> collectSimilarItems(ToggleCounter cache, ItemProto.ItemStack target) {
        Array<ItemProto.ItemStack> matches = new Array<>();
        for (ItemProto.ItemStack item : cache.values()) {
            if (item.getItemId() != target.getItemId()) {
                continue;
            }
            if (ItemStackRules.isSimilar(target, item)) {
                matches.add(item);
            }
        }
        matches.sort((left, right) -> compareByLevel(left, right));

        if (matches.isEmpty()) {
            matches.add(ItemProto.ItemStack.newBuilder()
                    .setItemId(target.getItemId())
                    .setCount(0)
                    .setSlot(0)
                    .build());
        }
        return matches;
    }

    private static int compareByLevel(ItemProto.ItemStack first, ItemProto.ItemStack second) {
        return Integer.compare(first.getLevel(), second.getLevel());
    }
}
