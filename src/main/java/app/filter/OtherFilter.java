/*
 * Passes only items whose category is the other category; equipment slots are not consulted.
 */
package app.filter;

import app.data.ItemDefs;

/**
 * Items of no other kind.
 */
public class OtherFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return item.getCategory() == ItemDefs.ItemRecord.ItemCategory.OTHER;
    }
}
