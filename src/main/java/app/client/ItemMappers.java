package app.client;

import app.proto.ItemProto.ItemAttributes.ItemTier;

/**
 * Carries an item's tier between the item attributes and a hotkey binding's entry, which both
 * use the same tier values.
 */
public class ItemMappers {

    public static ItemTier toTier(ItemTier tier) {
        return tier;
    }

    public static ItemTier toTierProto(ItemTier tier) {
        return tier;
    }

    public static boolean sameTier(ItemTier bindingTier, ItemTier itemTier) {
        return bindingTier == itemTier;
    }
}
