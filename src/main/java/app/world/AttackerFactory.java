package app.world;

import app.data.GameData;
import app.entity.Attacker;
import app.proto.ItemProto.ItemStack;

import com.badlogic.gdx.utils.Array;

import java.util.List;

/**
 * Builds the items the hero wears, as the world snapshot lists them, each with its definition.
 */
public class AttackerFactory {

    public static Array<Attacker> createAttackers(List<ItemStack> items, GameData data) {
        Array<Attacker> attackers = new Array<>(items.size());
        for (ItemStack item : items) {
            attackers.add(new Attacker(item, data.definitions().getItems().get(item.getItemId())));
        }
        return attackers;
    }
}
