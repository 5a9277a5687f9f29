package util;

import app.data.GameData;
import app.entity.Attacker;
import app.proto.ItemProto.ItemStack;
import app.proto.ItemSlots;

/**
 * Builds a worn item from a slot of the watched character, with the definition of its kind.
 */
public class ItemFactory {

    public static Attacker create(ItemSlots.Slot slot, GameData data) {
        ItemStack item = slot.getItem();
        return new Attacker(item, data.definitions().getItems().get(item.getItemId()));
    }
}
