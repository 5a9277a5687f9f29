/*
 * Accepts items whose equipment data gives the head slot; the shop coins row is not listed.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Items worn on the head.
 */
public class HeadFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.HEAD);
    }
}
