/*
 * Decides whether a player may use or equip an outfit addon, and splits an outfit layout's slots
 * by facing direction. getAddonRestriction runs its checks in a fixed order and returns the first
 * failing message key, or null; canEquip turns that result into a boolean. canVocationUse and
 * isVocationAllowed supply the class check to both paths. The two filter methods share
 * isWeaponBlockedFrom and fill caller-owned arrays in parallel, so index i of the addon array
 * always matches index i of the slot array.
 */
package app.client;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.data.AddonData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;
import app.world.GameWorld;
import game.hero.HeroProto.Hero.HeroClass;
import app.data.ItemCatalog.AchievementDef;
import app.proto.ItemSlots.ItemSlot;
import app.proto.Body.BodyPart.Direction;

public class AddonUtil
{
    public static final Array<ItemSlot> VALID_ADDON_SLOTS = Array.with(ItemSlot.FACE, ItemSlot.WEAPON, ItemSlot.CLOTHING);

    public static boolean isUsableBy(AchievementDef addon, GameWorld player)
    {
        return canVocationUse(addon, player);
    }

    public static boolean canEquip(AchievementDef plushie, GameWorld player)
	{
		return getAddonRestriction(plushie, player) == null;
	}

    /**
     * Only weapon-layer addons can be blocked. Facing north hides every weapon, facing west hides
     * only one-handed weapons, and any other direction hides none. For example, a two-handed
     * weapon facing west returns false and stays drawn.
     */
    private static boolean isWeaponBlockedFrom(AchievementDef addon, Direction direction)
    {
        if (addon.getLayer() != ItemSlot.WEAPON) {
            return false;
        }

        if (direction == Direction.NORTH) {
            return true;
        }

        if (direction == Direction.WEST) {
            return !addon.getTwoHanded();
        }

        return false;
    }

	/**
	 * Premium is checked before class and ownership, so a non-premium player gets
	 * "addonPremiumOnly" even for an addon they neither own nor can wear.
	 */
	public static String getAddonRestriction(AchievementDef addon, GameWorld player)
    {
        if (addon.getPremium() && !player.getPlayer().isPremium()) {
            return "addonPremiumOnly";
        }

        if (!canVocationUse(addon, player)) {
            return "addonNoVocation";
        }

        if (!player.getOwnedItems().getAddonIds().contains(addon.getId())) {
            return "addonNotOwned";
        }

        return null;
    }

    /**
     * Does not depend on the player: reports premium first, then any addon that lists at least one
     * class.
     */
    public static String getStaticRestriction(AchievementDef addon)
    {
        if (addon.getPremium()) {
            return "addonPremiumOnly";
        }

        if (addon.getVocationsCount() != 0) {
            return "addonVocationSpecific";
        }

        return null;
    }

    public static void filterAllowedAddons(OutfitLayoutData layout, Direction direction, AddonData addonDb, Array<AchievementDef> addons, Array<OutfitSlot> slots)
    {
        // Both output arrays are cleared first, so results never accumulate across calls.
        addons.clear();
        slots.clear();

        for (int i = 0; i < layout.getSlotsCount(); i++) {
            var slot = layout.getSlots(i);
            var addon = addonDb.get(slot.getItemId());

            if (!isWeaponBlockedFrom(addon, direction)) {
                addons.add(addon);
                slots.add(slot);
            }
        }
    }

    /**
     * Complement of filterAllowedAddons for the same layout and direction, so each slot lands in
     * exactly one of the two results.
     */
    public static void filterBlockedAddons(OutfitLayoutData layout, Direction direction, AddonData addonDb, Array<AchievementDef> addons, Array<OutfitSlot> slots)
    {
        addons.clear();
        slots.clear();

        for (int i = 0; i < layout.getSlotsCount(); i++) {
            var slot = layout.getSlots(i);
            var addon = addonDb.get(slot.getItemId());

            if (isWeaponBlockedFrom(addon, direction)) {
                addons.add(addon);
                slots.add(slot);
            }
        }
    }

    public static IntSet collectAddonIds(Array<AchievementDef> addons)
    {
        IntSet itemIds = new IntSet();

        collectAddonIdsInto(addons, itemIds);

        return itemIds;
    }

    public static void collectAddonIdsInto(Array<AchievementDef> addons, IntSet itemIds)
    {
        // The target set is cleared first; an id shared by several addons is stored once.
        itemIds.clear();

        for (var addon : addons) {
            for(int i = 0; i < addon.getItemIdCount(); i++) {
                int itemId = addon.getItemId(i);

                itemIds.add(itemId);
            }
        }
    }

    public static boolean canVocationUse(AchievementDef addon, GameWorld player) {
        return isVocationAllowed(addon, player.getPlayer().getVocation());
    }

    public static boolean isVocationAllowed(AchievementDef addon, HeroClass vocation)
    {
        // An addon that lists no classes is open to every class; otherwise the class's enum number
        // must appear in the list.
        return addon.getVocationsCount() == 0 || addon.getVocationsList().contains(vocation.getNumber());
    }
}
