/*
 * Passes items whose equipment slot type is the weapon slot; shop coins are not listed.
 */
package app.filter;

import app.data.ItemDefs;
import app.equipment.Equipment.Placement;

/**
 * Weapons.
 */
public class WeaponFilter extends ItemFilter {

    @Override
    public boolean accepts(ItemDefs.ItemRecord item) {
        return isWornIn(item, Placement.Slot.WEAPON);
    }
}
