/*
 * Narrows the market search to items whose equipment slot type is the chest.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Items worn on the chest.
 */
public class ChestFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        // Shop coins stay out, as includesShopCoins is inherited false.
        return isWornIn(item, Placement.Slot.CHEST);
    }
}
