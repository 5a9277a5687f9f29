/*
 * Pet food is picked by its equipment slot type, not by the item's category.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Pet food.
 */
public class PetFoodFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.PET_FOOD);
    }
}
