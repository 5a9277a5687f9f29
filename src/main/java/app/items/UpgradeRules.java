package app.items;

import app.data.Inventory;
import app.inventory.ItemSlot;
import app.proto.ItemProto.ItemAttributes.ItemTier;

import com.badlogic.gdx.utils.Array;

/**
 * Which backpack items the blesser takes as the sacrifice for upgrading another one.
 */
public class UpgradeRules {

    /**
     * True when at least one item is given up, none of them is the upgraded item's own slot, and
     * each has the upgraded item's rarity.
     */
    public static boolean isValid(ItemSlot target, Array<ItemSlot> sacrifices, Inventory items) {
        if (target == null || sacrifices.isEmpty()) {
            return false;
        }
        ItemTier rarity = items.get(target.getItem().getItemId()).getRarity();
        for (ItemSlot slot : sacrifices) {
            if (slot.getSlotIndex() == target.getSlotIndex()
                    || items.get(slot.getItem().getItemId()).getRarity() != rarity) {
                return false;
            }
        }
        return true;
    }
}
