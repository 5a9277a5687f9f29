/*
 * Compares item attributes field by field for equality, and tests single stacks for lock state.
 * The pairwise checks share sameStats for tier, broken flag, break time and lock fields, then hand
 * upgrades and basic stats to UpgradeComparisons.
 */
package app.client;

import app.proto.Equipment.Item;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemAttributesOrBuilder;
import app.proto.ItemProto.ItemStack;

public class ItemComparisons {

    /**
     * Five scalar fields must match exactly; any difference ends the comparison before the nested
     * messages are examined.
     */
    private static boolean sameStats(ItemAttributesOrBuilder first, ItemAttributesOrBuilder second) {
        return first.getTier() == second.getTier()
            && first.getBroken() == second.getBroken()
            && first.getBreakTime() == second.getBreakTime()
            && first.getLockTime() == second.getLockTime()
            && first.getLocked() == second.getLocked();
    }

    public static boolean sameItem(ItemAttributesOrBuilder first, ItemAttributesOrBuilder second) {
        if (!sameStats(first, second)) {
            return false;
        }
        return UpgradeComparisons.equal(first.getUpgrades(), second.getUpgrades())
            && UpgradeComparisons.equal(first.getBasicStats(), second.getBasicStats());
    }

    /**
     * Identical to sameItem except that the nested comparisons are the level-ignoring variants.
     */
    public static boolean sameItemIgnoringLevel(ItemAttributesOrBuilder first, ItemAttributesOrBuilder second) {
        if (!sameStats(first, second)) {
            return false;
        }
        return UpgradeComparisons.equalIgnoringLevel(first.getUpgrades(), second.getUpgrades())
            && UpgradeComparisons.equalIgnoringLevel(first.getBasicStats(), second.getBasicStats());
    }

    /**
     * The name notwithstanding, the result depends only on the lock flag: any unlocked stack
     * returns true.
     */
    public static boolean hasNoBonuses(ItemStack item) {
        return !item.getAttributes().getLocked();
    }

    /**
     * True only for a locked stack with a lock time of 0; a locked stack with any nonzero lock
     * time returns false.
     */
    public static boolean isEmptyAttributes(ItemStack item) {
        ItemAttributes attributes = item.getAttributes();
        return attributes.getLocked() && attributes.getLockTime() == 0;
    }

    public static boolean isEmptyAttributesOf(Item item) {
        ItemAttributes attributes = item.getAttributes();
        return attributes.getLocked() && attributes.getLockTime() == 0;
    }

    /**
     * Tier and lock fields are not compared here, so two items that differ only in those still
     * match.
     */
    public static boolean sameTypeAndSlot(ItemAttributesOrBuilder first, ItemAttributesOrBuilder second) {
        return first.getBreakTime() == second.getBreakTime()
            && first.getBroken() == second.getBroken()
            && UpgradeComparisons.equal(first.getUpgrades(), second.getUpgrades())
            && UpgradeComparisons.equal(first.getBasicStats(), second.getBasicStats());
    }
}
