package app.filter;

import app.data.ItemDefs;

/**
 * The shop coins alone, no item.
 */
public class ShopCoinsFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return false;
    }

    @Override
    public boolean includesShopCoins() {
        return true;
    }
}
