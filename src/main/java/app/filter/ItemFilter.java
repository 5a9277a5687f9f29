package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * One of the item kinds that the market search can be narrowed to.
 */
public abstract class ItemFilter {

    public abstract boolean accepts(ItemDefs.ItemRecord item);

    /**
     * Whether the shop coins row is listed with this filter.
     */
    public boolean includesShopCoins() {
        return false;
    }

    /**
     * Whether the item is worn in the given equipment slot.
     */
    protected static boolean isWornIn(ItemDefs.ItemRecord item, Placement.Slot slot) {
        return item.getEquipData().getSlotType() == slot;
    }
}
