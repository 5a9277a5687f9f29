/*
 * Narrows the market search to items whose equipment data gives the feet slot, without shop coins.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Items worn on the feet.
 */
public class FeetFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.FEET);
    }
}
