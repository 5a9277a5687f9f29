/*
 * Builds arrays of colored StatValue parts that show an item's armor, attack, magic, backpack
 * slots and bless. For each combat stat it splits the number into base, upgrade, unused-upgrade
 * and bless parts, and adds a comparison diff from DiffLabelFactory when one was supplied. The
 * parts are returned in a fixed order. blessLevel is the level passed to every Levels and
 * RarityMath call, so it decides how much of the upgrades and bless points count.
 */
package ui.details;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import app.data.ItemDefs.ItemRecord;
import app.data.ItemDefs.ItemStats;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.equipment.Equipment.Placement.Slot;
import app.client.Levels;
import app.client.RarityMath;
import app.util.Colors2;

public class ValueLabelFactory {
	/**
	 * Optional; null turns comparison diffs off.
	 */
	private final DiffLabelFactory diffFactory;
	/**
	 * Level used for every level-bonus and rarity calculation in this class.
	 */
	private final int blessLevel;

	public ValueLabelFactory(DiffLabelFactory diffFactory, int blessLevel) {
		this.diffFactory = diffFactory;
		this.blessLevel = blessLevel;
	}

	public Array<StatValue> armorValues(ItemRecord record, ItemStack stack) {
		ItemStats properties = record.getDefinition().getStats();
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();
		// Without a diff factory, the last slot holds an empty StatValue, so each combat-stat
		// array still has five entries.
		boolean showDiff = diffFactory != null;
		// The stored bless points are passed to RarityMath as the tier input.
		int maxTier = attributes.getBless();

		int baseArmor = properties.getArmor();
		int levelBonus = Levels.armorBonus(attributes, blessLevel);
		int baseArmorWithLevelUpgrades = baseArmor + levelBonus;
		int armorUpgrades = attributes.getArmor();
		// Unused upgrades are the stored armor upgrades minus the bonus Levels counts at this
		// level. For example, 5 upgrades with a bonus of 3 give 2 unused.
		int armorUpgradePenalty = armorUpgrades - levelBonus;

		int rarityArmor = RarityMath.scaleByRarity(baseArmorWithLevelUpgrades, record.getRarity(), maxTier, blessLevel);
		// The bless part is the rarity-scaled value minus the unscaled one. For example, 12 scaled
		// to 15 gives +3.
		int blessArmor = rarityArmor - baseArmorWithLevelUpgrades;

		// Base stat only, marked as the base part. Negative base values are colored negative and
		// all others white.
		StatValue armorLabel = new StatValue()
			.value(properties.getArmor())
			.markBase()
			.name("armorValueLabel")
			.color(properties.getArmor() < 0

				? Colors2.NEGATIVE


				: Color.WHITE);

		// Shows every stored upgrade, used or not; the unused share is listed separately below.
		StatValue upgradedArmorLabel = new StatValue()
			.value(attributes.getArmor())
			.name("upgradedArmorValueLabel")
			.color(Colors2.UPGRADED

				)
			.prefix("+");


		StatValue unusedUpgradedArmorLabel = new StatValue()
			.value(armorUpgradePenalty)
			.name("unusedUpgradedArmorValueLabel")
			.color(Colors2.UNUSED

				)
			.prefix("-");

		StatValue blessArmorValueLabel = new StatValue()
			.name("blessArmorValueLabel")
			.value(blessArmor)
			.prefix("+")
			.color(Color.YELLOW);

		// Order of the returned parts: base, upgrades, unused upgrades, bless, diff.
		StatValue armorDiff = showDiff ? diffFactory.createArmorDiff(record, stack) : new StatValue();
		return Array.with(new StatValue[]{
			armorLabel,
			upgradedArmorLabel,
			unusedUpgradedArmorLabel,
			blessArmorValueLabel,
			armorDiff
		});
	}

	/**
	 * Same split as armorValues, using the attack stat and Levels.attackBonus.
	 */
	public Array<StatValue> attackValues(ItemRecord record, ItemStack stack) {
		ItemStats properties = record.getDefinition().getStats();
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();
		boolean showDiff = diffFactory != null;
		int maxTier = attributes.getBless();


		int baseAttack = properties.getAttack();
		int baseAttackFromButcher = Levels.attackBonus(attributes, blessLevel);
		int baseAttack2 = baseAttack + baseAttackFromButcher;
		int upgradedAttack = attributes.getAttack();
		// For example, 4 stored attack upgrades with a bonus of 4 at this level give 0 unused.
		int unusedUpgradedAttack = upgradedAttack - baseAttackFromButcher;

		int rarityAttack = RarityMath.scaleByRarity(baseAttack2, record.getRarity(), maxTier, blessLevel);
		int blessAttack = rarityAttack - baseAttack2;

		StatValue attackLabel = new StatValue()
			.value(properties.getAttack())
			.markBase()
			.name("attackValueLabel")
			.color(properties.getAttack() < 0

				? Colors2.NEGATIVE


				: Color.WHITE);

		StatValue upgradedAttackLabel = new StatValue()
			.value(attributes.getAttack())
			.name("upgradedAttackValueLabel")
			.color(Colors2.UPGRADED
				)
			.prefix("+");


		StatValue unusedUpgradedAttackLabel = new StatValue()
			.value(unusedUpgradedAttack)
			.name("unusedUpgradedAttackValueLabel")
			.color(Colors2.UNUSED

				)
			.prefix("-");

		StatValue blessAttackValueLabel = new StatValue()
			.name("blessAttackValueLabel")
			.value(blessAttack)
			.prefix("+")
			.color(Color.YELLOW);

		// Same five-part order as the armor array.
		StatValue attackDiff = showDiff ? diffFactory.createAttackDiff(record, stack) : new StatValue();
		return Array.with(new StatValue[]{
			attackLabel,
			upgradedAttackLabel,
			unusedUpgradedAttackLabel,
			blessAttackValueLabel,
			attackDiff
		});
	}

	/**
	 * Returns three parts: the item's base extra slots, slots from bless, and the slots those
	 * bless points would give that do not count.
	 */
	public Array<StatValue> backpackSlotValues(ItemRecord record, ItemStack stack) {
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();

		int baseBackpackSlots = record.getDefinition().getStats().getBackpackSlots();
		// Effective tier from RarityMath for this rarity, bless and level; bless points beyond it
		// count as unused.
		int blessedBackpackSlots = RarityMath.getEffectiveTier(record.getRarity(), attributes.getBless(), blessLevel);
		int unusedBlessedBackpackSlots = attributes.getBless() - blessedBackpackSlots;
		// Only backpacks gain slots from bless points, five per point
		boolean isBackpack = record.getDefinition().getSlot() == Slot.BACKPACK;
		int blessedSlotNormalizer = isBackpack
			? 5
			: 0;
		// Uses all bless points, not only effective ones. For example, 3 points on a backpack show
		// +15, while any other slot shows 0.
		int blessedSlotsValue = attributes.getBless() * blessedSlotNormalizer;

		StatValue additionalBackpackSlotsLabel = new StatValue()
			.value(baseBackpackSlots)
			.name("additionalBackpackSlotsLabel")
			.prefix("+");


		StatValue blessBackpackSlotsValueLabel = new StatValue()
			.name("blessSlotsValueLabel")
			.value(blessedSlotsValue)
			.prefix("+")
			.color(Color.YELLOW);

		// For example, 3 bless points with an effective tier of 2 leave 1 unused point, shown as 5
		// on a backpack and 0 elsewhere.
		int unusedBlessedSlotSalue = unusedBlessedBackpackSlots * blessedSlotNormalizer;
		StatValue unusedAdditionalBlessSlotsLabel = new StatValue()
			.value(unusedBlessedSlotSalue)
			.name("unusedAdditionalBlessSlotsLabel")
			.color(Colors2.UNUSED

				)
			.prefix("-");

		return Array.with(new StatValue[]{
			additionalBackpackSlotsLabel,
			blessBackpackSlotsValueLabel,
			unusedAdditionalBlessSlotsLabel
		});
	}

	public Array<StatValue> blessValues(ItemRecord record, ItemStack stack) {
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();

		// Same effective-tier split as backpackSlotValues.
		int effectiveTier = RarityMath.getEffectiveTier(record.getRarity(), attributes.getBless(), blessLevel);
		int unusedBlessPoints = attributes.getBless() - effectiveTier;

		// The multiplier is computed from the effective tier, so unused bless points do not raise
		// it.
		double lootMultiplier = RarityMath.getLootMultiplier(record.getRarity(), effectiveTier, blessLevel);
		// Converts the multiplier to a whole percent above 100. For example, 1.25 gives 125 - 100
		// = 25. The int cast truncates, so 1.2549 also gives 25.
		int lootMultiplierPercent = (int) (lootMultiplier * 100.0) - 100;

		StatValue blessValueLabel = new StatValue()
			.value(attributes.getBless())
			.name("blessValueLabel");
		StatValue unusedBlessPointsValueLabel = new StatValue()
			.value(unusedBlessPoints)
			.name("unusedBlessPointsValueLabel")
			.color(Colors2.UNUSED

				)
			.prefix("-");

		StatValue blessPercentValueLabel = new StatValue()
			.name("blessPercentValueLabel")
			.value(lootMultiplierPercent)
			.prefix("+")
			.suffix("%")
			.color(Color.YELLOW);

		return Array.with(new StatValue[]{
			blessValueLabel,
			unusedBlessPointsValueLabel,
			blessPercentValueLabel
		});
	}

	/**
	 * Same split as armorValues, using the magic stat and Levels.magicBonus.
	 */
	public Array<StatValue> magicValues(ItemRecord record, ItemStack stack) {
		ItemStats properties = record.getDefinition().getStats();
		ItemAttributes.Upgrades attributes = stack.getAttributes().getUpgrades();
		boolean showDiff = diffFactory != null;
		int maxTier = attributes.getBless();

		int baseMagic = properties.getMagic();
		int baseMagicFromButcher = Levels.magicBonus(attributes, blessLevel);
		int baseMagic2 = baseMagic + baseMagicFromButcher;
		int upgradedMagic = attributes.getMagic();
		// For example, 6 stored magic upgrades with a bonus of 2 at this level give 4 unused.
		int unusedUpgradedMagic = upgradedMagic - baseMagicFromButcher;

		int rarityMagic = RarityMath.scaleByRarity(baseMagic2, record.getRarity(), maxTier, blessLevel);
		int blessMagic = rarityMagic - baseMagic2;

		StatValue magicLabel = new StatValue()
			.value(properties.getMagic())
			.markBase()
			.name("magicValueLabel")
			.color(properties.getMagic() < 0

				? Colors2.NEGATIVE


				: Color.WHITE);

		StatValue upgradedMagicLabel = new StatValue()
			.value(attributes.getMagic())
			.name("upgradedMagicValueLabel")
			.color(Colors2.UPGRADED
				)
			.prefix("+");


		StatValue unusedUpgradedMagicLabel = new StatValue()
			.value(unusedUpgradedMagic)
			.name("unusedUpgradedMagicValueLabel")
			.color(Colors2.UNUSED

				)
			.prefix("-");

		StatValue blessMagicValueLabel = new StatValue()
			.name("blessMagicValueLabel")
			.value(blessMagic)
			.prefix("+")
			.color(Color.YELLOW);

		// Same five-part order as the armor and attack arrays.
		StatValue magicDiff = showDiff ? diffFactory.createMagicDiff(record, stack) : new StatValue();
		return Array.with(new StatValue[]{
			magicLabel,
			upgradedMagicLabel,
			unusedUpgradedMagicLabel,
			blessMagicValueLabel,
			magicDiff
		});
	}
}
