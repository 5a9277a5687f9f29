/*
 * Tests the item's category, not its equipment slot, against the food category.
 */
package app.filter;

import app.data.ItemDefs;

/**
 * Food.
 */
public class FoodFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return item.getCategory() == ItemDefs.ItemRecord.ItemCategory.FOOD;
    }
}
