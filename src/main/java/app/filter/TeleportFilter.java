/*
 * Tests the item's category against the teleport category; equipment slots play no part.
 */
package app.filter;

import app.data.ItemDefs;

/**
 * Teleport items.
 */
public class TeleportFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return item.getCategory() == ItemDefs.ItemRecord.ItemCategory.TELEPORT;
    }
}
