/*
 * Accepts an item only when its equipment data names the backpack slot.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Backpacks.
 */
public class BackpackFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        // The inherited includesShopCoins stays false, so no shop coins row.
        return isWornIn(item, Placement.Slot.BACKPACK);
    }
}
