/*
 * Matches items by equipment slot: only the fishing rod slot passes, and shop coins are excluded.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Fishing rods.
 */
public class FishingRodFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.FISHING_ROD);
    }
}
