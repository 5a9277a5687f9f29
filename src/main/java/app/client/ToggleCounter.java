/*
 * Adds to VersionedIntMap a counter whose next() returns 1, 0, 1, 0 in turn.
 */
package app.client;

import app.proto.ItemProto.ItemStack;

public class ToggleCounter extends VersionedIntMap<ItemStack> {
    private int toggle;

    public int next() {
        return toggle = (toggle + 1) % 2;
    }
}
