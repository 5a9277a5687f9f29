/*
 * Maps an inventory slot kind to its capacity. Most slots delegate to InventoryOps, the house
 * vault delegates to LevelUtil, and any slot kind not listed gets 0.
 */
package app.ui;

import app.client.InventoryOps;
import app.client.InventorySlot;
import app.world.GameWorld;
import app.context.GameContext;

public class StorageCapacity {
    private static int getCount(GameContext context, GameWorld world) {
        // The count stored for the selected tile, or -1 when the tile has no entry, is what
        // getLevelValue receives.
        return LevelUtil.getHouseTiles(world, context).get(world.getSelectedTile(), -1);
    }

    public static int getCapacity(GameWorld world, InventorySlot slot, GameContext context) {
        switch (slot) {
        case LOOT:
            return InventoryOps.getMaxSlots(world);
        case BACKPACK:
            return InventoryOps.getRemainingCapacity(world);
        case BANK:
            return InventoryOps.getBaseCapacity(world);
        case HOUSE_VAULT:
            return LevelUtil.getLevelValue(getCount(context, world), world, context);
        case TRASH:
            // The trash capacity is fixed and does not depend on the world.
            return 32767;
        default:
            return 0;
        }
    }
}
