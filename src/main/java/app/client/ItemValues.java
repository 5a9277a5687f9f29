/*
 * Derives levels, damage and upgrade costs from item rarity and upgrade totals.
 */
package app.client;

import app.data.ItemDefs.ItemRecord;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;

public class ItemValues {
    /**
     * Integer division truncates: a common item at level 25 gives 2, and an uncommon one gives 12.
     */
    public static int rarityAdjustedLevel(ItemRecord item) {
        switch (item.getRarity()) {
            case COMMON:
                return item.getLevel() / 10;
            case UNCOMMON:
                return item.getLevel() / 2;
            default:
                return item.getLevel();
        }
    }

    /**
     * The result is never below 1, so a common item with damage 50 still yields 1.
     */
    public static int rarityAdjustedDamage(ItemRecord item) {
        switch (item.getRarity()) {
            case COMMON:
                return Math.max(1, item.getDefinition().getDamage() / 100);
            case UNCOMMON:
                return Math.max(1, item.getDefinition().getDamage() / 10);
            default:
                return Math.max(1, item.getDefinition().getDamage());
        }
    }

    /**
     * Adds one cost step for each started block of five combined attack, armor and magic points,
     * doubling from 10000 and capping each step at 500000000. A total of 12 gives steps i = 0, 5
     * and 10, for 10000 + 20000 + 40000 = 70000.
     */
    public static long totalAttributeCost(ItemStack itemStack) {
        ItemAttributes.Upgrades upgrades = itemStack.getAttributes().getUpgrades();
        int total = upgrades.getAttack() + upgrades.getArmor() + upgrades.getMagic();
        long sum = 0;
        for (int i = 0; i < total; i += 5) {
            sum += Math.min((1L << (i / 5)) * 10000L, 500000000L);
        }
        return sum;
    }

    /**
     * Returns only the step at the current total: 12 gives (1 << 2) * 10000 = 40000.
     */
    public static long capAttributeCost(ItemStack itemStack) {
        ItemAttributes.Upgrades upgrades = itemStack.getAttributes().getUpgrades();
        int total = upgrades.getAttack() + upgrades.getArmor() + upgrades.getMagic();
        return Math.min((1L << (total / 5)) * 10000L, 500000000L);
    }
}
