/*
 * Accepts any item that carries a card id, whatever its slot or category.
 */
package app.filter;

import app.data.ItemDefs;

/**
 * Items that are cards.
 */
public class CardFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return item.hasCardId();
    }
}
