/*
 * Narrows the search to items whose equipment slot type is the spell book slot, shop coins
 * excluded.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Spell books.
 */
public class SpellBookFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.SPELL_BOOK);
    }
}
