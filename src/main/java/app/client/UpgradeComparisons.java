package app.client;

import app.proto.ItemProto.ItemAttributes;

/**
 * Compares the upgrades bought for two items. The bless count is the upgrade level.
 */
public class UpgradeComparisons {

    public static boolean equal(ItemAttributes.Upgrades first, ItemAttributes.Upgrades second) {
        return equalIgnoringLevel(first, second) && first.getBless() == second.getBless();
    }

    public static boolean equalIgnoringLevel(ItemAttributes.Upgrades first, ItemAttributes.Upgrades second) {
        return first.getAttack() == second.getAttack()
            && first.getArmor() == second.getArmor()
            && first.getMagic() == second.getMagic();
    }

    public static boolean equal(ItemAttributes.BasicStats first, ItemAttributes.BasicStats second) {
        return first.getHealth() == second.getHealth() && first.getMana() == second.getMana();
    }

    /**
     * Health and mana upgrades have no level, so this is {@link #equal(ItemAttributes.BasicStats,
     * ItemAttributes.BasicStats)}.
     */
    public static boolean equalIgnoringLevel(ItemAttributes.BasicStats first, ItemAttributes.BasicStats second) {
        return equal(first, second);
    }
}
