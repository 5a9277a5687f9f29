/*
 * Accepts items whose equipment data gives the neck slot; no shop coins row comes with it.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Items worn on the neck.
 */
public class NeckFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.NECK);
    }
}
