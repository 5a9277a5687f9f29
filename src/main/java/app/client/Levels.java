package app.client;

import app.proto.ItemProto.ItemAttributes;

/**
 * How many of an item's upgrades count at a wearer's level. A level carries level - 5 upgrades in
 * all, as the blacksmith's confirm check reads it; armor takes its share first, then attack, then
 * magic. For example, 4 armor and 4 attack at level 12 count 4 armor and 3 attack.
 */
public class Levels {

    public static int armorBonus(ItemAttributes.Upgrades upgrades, int level) {
        return Math.min(upgrades.getArmor(), allowance(level));
    }

    public static int attackBonus(ItemAttributes.Upgrades upgrades, int level) {
        return Math.min(upgrades.getAttack(), allowance(level) - armorBonus(upgrades, level));
    }

    public static int magicBonus(ItemAttributes.Upgrades upgrades, int level) {
        return Math.min(upgrades.getMagic(),
                allowance(level) - armorBonus(upgrades, level) - attackBonus(upgrades, level));
    }

    private static int allowance(int level) {
        return Math.max(0, level - 5);
    }
}
