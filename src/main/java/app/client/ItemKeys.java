/*
 * Builds string keys from an item id plus an evolved marker.
 */
package app.client;

import app.proto.Storage.Bags.BagSlot;

public class ItemKeys {
    /**
     * Id 42 gives "42" when not evolved and "42_evolved" when evolved.
     */
    public static String buildKey(int itemId, boolean evolved) {
        return new StringBuilder().append(itemId).append(evolved ? "_evolved" : "").toString();
    }

    public static String keyFor(BagSlot slot) {
        return buildKey(slot.getTypeId(), slot.getEvolved());
    }
}
