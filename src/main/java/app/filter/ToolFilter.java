/*
 * Accepts items whose equipment data gives the tool slot; the shop coins row stays out.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Tools.
 */
public class ToolFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.TOOL);
    }
}
