package app.filter;

import app.data.ItemDefs;

/**
 * Every item, and the shop coins.
 */
public class AllFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return true;
    }

    @Override
    public boolean includesShopCoins() {
        return true;
    }
}
