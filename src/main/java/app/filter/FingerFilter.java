/*
 * Accepts items whose equipment slot type is the finger slot; the shop coins row stays out.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Rings, worn on a finger.
 */
public class FingerFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.FINGER);
    }
}
