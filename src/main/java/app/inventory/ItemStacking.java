package app.inventory;

import app.data.Inventory;
import app.proto.ItemProto.ItemStack;
import app.proto.ItemProto.TradeOrder.ContainerOp;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**
 * Where stacks may go in a container of numbered slots. A stack joins another only when both hold
 * the same item with the same attributes and the item's stack size leaves room for both counts.
 */
public class ItemStacking {

    /**
     * True for an empty target, or for a target that the source can be added to.
     */
    public static boolean canStack(ItemStack source, ItemStack target, Inventory items) {
        if (target == null) {
            return true;
        }
        return target.getItemId() == source.getItemId()
                && target.getAttributes().equals(source.getAttributes())
                && target.getCount() + source.getCount() <= items.get(source.getItemId()).getStackSize();
    }

    /**
     * The source with the target's count added. A missing target leaves the source as it is.
     */
    public static ItemStack mergeStacks(ItemStack source, ItemStack target, Inventory items) {
        if (target == null || !canStack(source, target, items)) {
            return source;
        }
        return source.toBuilder().setCount(source.getCount() + target.getCount()).build();
    }

    /**
     * The lowest slot below capacity that holds nothing, or -1.
     */
    public static int findFreeSlot(IntMap<ItemStack> container, int capacity) {
        for (int slot = 0; slot < capacity; slot++) {
            if (!container.containsKey(slot)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * The slot that the item would go to: the first stack it can join, otherwise the first free
     * slot. -1 when neither exists.
     */
    public static int findSlotFor(IntMap<ItemStack> container, int capacity, ItemStack item, Inventory items) {
        for (IntMap.Entry<ItemStack> entry : container.entries()) {
            if (entry.key < capacity && entry.value.getItemId() == item.getItemId()
                    && canStack(item, entry.value, items)) {
                return entry.key;
            }
        }
        return findFreeSlot(container, capacity);
    }

    /**
     * One entry per item that finds a slot, in the items' order. Each placed item is counted as in
     * the container, so two items never claim the same free slot. Items that find no slot are left
     * out.
     */
    public static Array<ContainerOp.Entry> buildContainerTransactions(IntMap<ItemStack> container, int capacity,
                                                                      Array<ItemStack> moved, Inventory items) {
        IntMap<ItemStack> placed = new IntMap<>(container);
        Array<ContainerOp.Entry> entries = new Array<>();
        for (ItemStack item : moved) {
            int slot = findSlotFor(placed, capacity, item, items);
            if (slot == -1) {
                continue;
            }
            ItemStack merged = mergeStacks(item, placed.get(slot), items).toBuilder().setSlot(slot).build();
            placed.put(slot, merged);
            entries.add(ContainerOp.Entry.newBuilder().setItem(merged).setSlot(slot).build());
        }
        return entries;
    }
}
