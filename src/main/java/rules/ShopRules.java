package rules;

import app.data.ItemDefs.ItemRecord;

/**
 * Whether a player can take an item that an NPC shop offers.
 */
public class ShopRules {

    /**
     * True when the player has the item's level and at least the item's value in money.
     */
    public static boolean isAffordable(ItemRecord item, int level, long money) {
        return level >= item.getLevel() && money >= item.getBaseValue();
    }
}
