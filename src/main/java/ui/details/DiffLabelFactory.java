/*
 * Computes how an item's armor, attack or magic would compare with the item the player has in the
 * same slot. Each create*Diff derives the candidate's effective stat: the base stat plus the level
 * bonus from its upgrades, scaled by RarityMath for rarity and bless at the player's level. It
 * then subtracts the same figure for the attacker found in game.getAttackers() under that slot.
 * The result is wrapped in a bracketed, colored StatValue, and an empty slot leaves the
 * candidate's full value as the diff.
 */
package ui.details;

import app.world.GameWorld;
import app.entity.Attacker;
import app.data.ItemDefs.ItemDef;
import app.data.ItemDefs.ItemRecord;
import app.data.ItemDefs.ItemStats;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.equipment.Equipment.Placement.Slot;
import app.client.Levels;
import app.client.RarityMath;
import app.util.Colors2;

public class DiffLabelFactory {
	private final GameWorld game;

	public DiffLabelFactory(GameWorld game) {
		this.game = game;
	}

	/**
	 * Subtracts the equipped item's effective armor, computed with the same formula as the
	 * candidate's. With nothing stored for the slot, the value passes through unchanged, so the
	 * diff equals the candidate's whole stat.
	 */
	private int reduceArmor(int value, Slot postSlot) {
		Attacker attacker = (Attacker) game.getAttackers().get(postSlot);
		if (attacker == null) {
			return value;
		}

		ItemRecord item = attacker.getDefinition();
		ItemAttributes.Upgrades attributes = attacker.getStack().getAttributes().getUpgrades();
		int level = game.getPlayer().getLevel();
		int levelBonus = Levels.armorBonus(attributes, level);
		// For example, if value is 12 and the equipped item's base armor 8 plus a level bonus of 2
		// scales to 11, the diff is 1.
		return value - RarityMath.scaleByRarity(item.getDefinition().getStats().getArmor() + levelBonus, item.getRarity(), attributes.getBless(), level);
	}

	/**
	 * Same as reduceArmor, but using the attack stat and Levels.attackBonus.
	 */
	private int reduceAttack(int value, Slot postSlot) {
		Attacker post = (Attacker) game.getAttackers().get(postSlot);
		if (post == null) {
			return value;
		}

		ItemRecord item = post.getDefinition();
		ItemAttributes.Upgrades attributes = post.getStack().getAttributes().getUpgrades();
		int level = game.getPlayer().getLevel();
		int levelBonus = Levels.attackBonus(attributes, level);
		return value - RarityMath.scaleByRarity(item.getDefinition().getStats().getAttack() + levelBonus, item.getRarity(), attributes.getBless(), level);
	}

	/**
	 * Same as reduceArmor, but using the magic stat and Levels.magicBonus.
	 */
	private int reduceMagic(int value, Slot postSlot) {
		Attacker post = (Attacker) game.getAttackers().get(postSlot);
		if (post == null) {
			return value;
		}

		ItemRecord item = post.getDefinition();
		ItemAttributes.Upgrades attributes = post.getStack().getAttributes().getUpgrades();
		int level = game.getPlayer().getLevel();
		int levelBonus = Levels.magicBonus(attributes, level);
		return value - RarityMath.scaleByRarity(item.getDefinition().getStats().getMagic() + levelBonus, item.getRarity(), attributes.getBless(), level);
	}

	/**
	 * Only diffs above zero get "+" and the positive color. Zero and negative diffs get just the
	 * opening bracket and the negative color. For example, 3 gives prefix "(+" and -2 gives prefix
	 * "(", both with suffix ")".
	 */
	private StatValue createDiffLabel(int diff, String name) {
		boolean isPositive = diff > 0;
		StatValue diffLabel = new StatValue();
		diffLabel.value(diff);
		diffLabel.prefix("(" + (isPositive
			? "+"
			: ""));
		diffLabel.suffix(")");
		diffLabel.color(isPositive
			? Colors2.POSITIVE


			: Colors2.NEGATIVE);
		diffLabel.name(name);
		return diffLabel;
	}

	public StatValue createArmorDiff(ItemRecord record, ItemStack stack) {
		ItemDef def = record.getDefinition();
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();
		ItemStats properties = def.getStats();
		Slot slot = def.getSlot();

		// The player's current level is used both for the level bonus and for rarity scaling. The
		// same level is later used in reduceArmor, so both sides are scaled alike.
		int blessLevel = game.getPlayer().getLevel();
		int baseArmor = properties.getArmor();
		int baseArmor2 = baseArmor + Levels.armorBonus(attributes, blessLevel);
		baseArmor2 = RarityMath.scaleByRarity(baseArmor2, record.getRarity(), attributes.getBless(), blessLevel);
		// The subtraction happens after scaling, so the candidate and the equipped item are
		// compared as effective values, not base stats.
		baseArmor2 = reduceArmor(baseArmor2, slot);
		return createDiffLabel(baseArmor2, "armorDiffLabel");
	}

	public StatValue createAttackDiff(ItemRecord record, ItemStack stack) {
		ItemDef def = record.getDefinition();
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();
		ItemStats properties = def.getStats();
		Slot postSlot = def.getSlot();


		int blessLevel = game.getPlayer().getLevel();
		int baseAttack = properties.getAttack();
		// Same steps as createArmorDiff: base attack plus level bonus, scaled by rarity and bless,
		// then reduced by the equipped attacker's effective attack.
		int diff = baseAttack + Levels.attackBonus(attributes, blessLevel);
		diff = RarityMath.scaleByRarity(diff, record.getRarity(), attributes.getBless(), blessLevel);
		diff = reduceAttack(diff, postSlot);
		return createDiffLabel(diff, "attackDiffLabel");
	}

	public StatValue createMagicDiff(ItemRecord record, ItemStack stack) {
		ItemDef def = record.getDefinition();
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();
		ItemStats properties = def.getStats();
		Slot postSlot = def.getSlot();


		int blessLevel = game.getPlayer().getLevel();
		int baseMagic = properties.getMagic();
		// Same steps as createArmorDiff, applied to magic.
		int diff = baseMagic + Levels.magicBonus(attributes, blessLevel);
		diff = RarityMath.scaleByRarity(diff, record.getRarity(), attributes.getBless(), blessLevel);
		diff = reduceMagic(diff, postSlot);
		return createDiffLabel(diff, "magicDiffLabel");
	}
}
