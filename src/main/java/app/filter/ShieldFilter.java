package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Shields, worn in the off hand.
 */
public class ShieldFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.OFF_HAND);
    }
}
