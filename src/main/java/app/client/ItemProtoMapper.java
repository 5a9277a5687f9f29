/*
 * Converts item data between hotkey bindings and item stacks. A binding's chord x and y become the
 * stack's stats level and bonus, and its tier passes through ItemMappers in each direction.
 * toItemInstance and toProtoItem build the two forms, and matchesInstance compares a stack with a
 * binding's variant. Three small factories build bindings that hold only a mount, pet or spell id.
 */
package app.client;

import proto.HotkeyData.HotkeyBinding;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;

public class ItemProtoMapper {
    private static ItemAttributes buildInstanceData(HotkeyBinding.ItemVariant msg) {
        var data = ItemAttributes.newBuilder();

        // Stats and tier are copied only when the variant has them, so absent parts stay unset in
        // the built attributes.
        if (msg.hasChord()) {
            data.setStats(
                ItemAttributes.Stats.newBuilder()
                    .setLevel(msg.getChord().getX())
                    .setBonus(msg.getChord().getY())
            );
        }
        if (msg.hasTier()) {
            data.setTier(ItemMappers.toTier(msg.getTier()));
        }
        return data.build();
    }

    public static ItemStack toItemInstance(HotkeyBinding msg, int itemId) {
        var instance = ItemStack.newBuilder()
            .setItemId(itemId)
            .setCount(msg.getCount());
        if (msg.hasEntry()) {
            instance.setAttributes(buildInstanceData(msg.getEntry()));
        }
        return instance.build();
    }

    public static boolean matchesInstance(ItemStack instance, int itemId, HotkeyBinding.ItemVariant msg) {
        if (instance.getItemId() != itemId) {
            return false;
        }
        // A stack with empty attributes never matches, even when the id agrees. An unset chord
        // reads as x and y of 0, by protobuf defaults.
        if (ItemComparisons.isEmptyAttributes(instance)) {
            return false;
        }
        boolean chordMatches = msg.getChord().getX() == instance.getAttributes().getStats().getLevel() &&
            msg.getChord().getY() == instance.getAttributes().getStats().getBonus();
        boolean traitMatches = ItemMappers.sameTier(msg.getTier(), instance.getAttributes().getTier());
        return chordMatches && traitMatches;
    }

    public static HotkeyBinding toProtoItem(int id, ItemAttributes instance) {
        var msg = HotkeyBinding.newBuilder().setItemId(id);
        // getEntryBuilder marks the entry as set in protobuf, so the binding carries an entry only
        // when stats or a tier exist.
        if (instance.hasStats()) {
            setChord(msg, instance);
        }
        if (instance.hasTier()) {
            setTier(msg, instance);
        }
        return msg.build();
    }

    /**
     * A binding of the mount with the given id.
     */
    public static HotkeyBinding newEmptyItem(int id) {
        return HotkeyBinding.newBuilder()
            .setMountId(id)
            .build();
    }

    /**
     * A binding of the pet with the given id.
     */
    public static HotkeyBinding newItemWithLevel(int level) {
        return HotkeyBinding.newBuilder()
            .setPetId(level)
            .build();
    }

    /**
     * Stores the argument as the spell id and sets nothing else.
     */
    public static HotkeyBinding newItemWithCount(int count) {
        return HotkeyBinding.newBuilder()
            .setSpellId(count)
            .build();
    }

    private static void setTier(HotkeyBinding.Builder msg, ItemAttributes instance) {
        ItemAttributes.ItemTier tier = instance.getTier();
        msg.getEntryBuilder().setTier(ItemMappers.toTierProto(tier));
    }

    private static void setChord(HotkeyBinding.Builder msg, ItemAttributes instance) {
        ItemAttributes.Stats stats = instance.getStats();
        msg.getEntryBuilder().setChord(HotkeyBinding.Chord
            .newBuilder()
            .setX(stats.getLevel())
            .setY(stats.getBonus())
        );
    }
}
