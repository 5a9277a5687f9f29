/*
 * Adds up the base value of every item stack that is not bound, taking each stack's count into
 * account. When the rare flag is set, only a quarter of that sum is returned.
 */
package app.battle;

import app.proto.ItemProto;
import app.context.GameContext;

/**
 * Provides helpers for summing the value of tradeable items.
 */
public class ItemValueUtil {
    private static boolean isTradeable(ItemProto.ItemStack item) {
        return !item.getAttributes().getBound();
    }

    /**
     * The full sum is built first and scaled once at the end with integer division. For example,
     * rare stacks of 3 items at 40 and 1 item at 5 give 125, which becomes 125 * 25 / 100 = 31. A
     * bound stack adds nothing, and an empty input gives 0.
     */
    public static long sumItemValue(Iterable<ItemProto.ItemStack> items, boolean rare, GameContext context) {
        long percent = rare ? 25 : 100;
        long sum = 0;
        for (ItemProto.ItemStack item : items) {
            if (!isTradeable(item)) {
                continue;
            }
            long value = context.getDefinitions().getItems().get(item.getItemId()).getBaseValue();
            sum += value * item.getCount();
        }
        return sum * percent / 100;
    }
}
