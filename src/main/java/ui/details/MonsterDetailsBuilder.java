/*
 * Appends a monster's shared rows to a caller's details table. The rows are level, experience,
 * ranged flag and health, then optional fleeing-health and loot rows, an energy row, and an
 * optional immunities row. It writes through the table's package-private add*Row helpers, so its
 * rows land after whatever the caller added before populate. Icons come from sprite catalogs in
 * the game data, and captions from the "BestiaryDetails" localization group.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.List;

import app.assets.AssetCatalog;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.data.GameDataProto.MarketItem;
import app.data.GameDataProto.MarketItem.MonsterInfo;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.client.EnergyLabelFactory;
import app.client.ItemIconLookup;
import app.client.ProtoTypeLabelLoader;
import app.assets.Assets;
import app.data.GameData;

public class MonsterDetailsBuilder {
	/**
	 * Target table whose rows this builder appends to; populate must run while that table is being
	 * filled.
	 */
	private final DetailsTable<?> detailsTable;
	private final BestiaryContext entry;
	private final Assets context;
	private final GameData session;

	public MonsterDetailsBuilder(DetailsTable<?> detailsTable, BestiaryContext entry, Assets context, GameData session) {
		this.detailsTable = detailsTable;
		this.entry = entry;
		this.context = context;
		this.session = session;
	}

	/**
	 * Adds one flag icon per immunity the monster has, at most two. The table is left empty when
	 * it has neither.
	 */
	private Table createImmunityTable(MarketItem.MonsterInfo monsterInfo) {
		Table table = new Table();
		table.setName("immunityTable");
		AssetCatalog materialAssets = session.sprites().getFlags();
		boolean isInvisible = monsterInfo.getInvisibilityImmune();
		if (isInvisible) {
			// Flag regions are looked up by the combat kind's enum number written as a string.
			Image image = new Image(materialAssets.findRegion(String.valueOf(CombatKind.INVISIBLE.getNumber())));
			table.add(image);
		}

		boolean isBurning = monsterInfo.getBurningImmune();
		if (isBurning) {
			Image image = new Image(materialAssets.findRegion(String.valueOf(CombatKind.BURNING.getNumber())));
			table.add(image);
		}

		// Right-aligned to match the value column it will sit in.
		table.right();
		return table;
	}

	/**
	 * Each item id becomes a 34-square cell holding its icon, in list order. Duplicate ids give
	 * duplicate icons.
	 */
	private Table createLootTable(List<Integer> loot) {
		Table lootTypeTable = new Table();
		lootTypeTable.setName("lootTable");
		for (int itemId : loot) {
			Stack stack = new Stack();
			stack.add(ItemIconLookup.findIcon(session.sprites().getItems(), itemId));
			lootTypeTable.add(stack).size(34);
		}

		lootTypeTable.right();
		return lootTypeTable;
	}

	public void populate() {
		Skin skin = context.getSkin();
		LocalizedStrings localizedStrings = new LocalizedStrings(context, "BestiaryDetails");
		ProtoTypeLabelLoader typeLabelLoader = new ProtoTypeLabelLoader(context);
		MarketItem monsterInfo = entry.monster();
		// Health is read from the market item itself. Level, experience, ranged and fleeing health
		// come from its MonsterInfo.
		MonsterInfo monsterInfo2 = monsterInfo.getInfo();

		Label levelValueLabel = new Label(Formatter.format(monsterInfo2.getLevel()), skin, "small");
		levelValueLabel.setName("levelLabel");
		detailsTable.addLabelRow(new Label(localizedStrings.get("level"), skin, "small"), levelValueLabel);

		Label experienceValueLabel = new Label(Formatter.format(monsterInfo2.getExperience()), skin, "small");
		experienceValueLabel.setName("experienceLabel");
		detailsTable.addLabelRow(new Label(localizedStrings.get("experience"), skin, "small"), experienceValueLabel);

		// The ranged flag is shown as the localized "yes" or "no" text.
		Label rangedValueLabel = new Label(localizedStrings.get(monsterInfo2.getRanged() ? "yes" : "no"), skin, "small");
		rangedValueLabel.setName("rangedLabel");
		detailsTable.addLabelRow(new Label(localizedStrings.get("ranged"), skin, "small"), rangedValueLabel);

		Label hitpointsValueLabel = new Label(Formatter.format(monsterInfo.getHealth()), skin, "small");
		hitpointsValueLabel.setName("healthLabel");
		detailsTable.addLabelRow(new Label(localizedStrings.get("health"), skin, "small"), hitpointsValueLabel);

		int escapeHealth = monsterInfo2.getFleeingHealth();
		// A fleeing health of zero or less hides the row.
		if (escapeHealth > 0) {
			Label escapeHealthValueLabel = new Label(Formatter.format(monsterInfo2.getFleeingHealth()), skin, "small");
			escapeHealthValueLabel.setName("fleeingHealthLabel");
			detailsTable.addLabelRow(new Label(localizedStrings.get("fleeingHealth"), skin, "small"), escapeHealthValueLabel);
		}

		int lootCount = monsterInfo2.getLootCount();
		// The loot row appears only when the loot list has at least one id.
		if (lootCount > 0) {
			Label lootTypeLabel = new Label(localizedStrings.get("loot"), skin, "small");
			Table lootTypeTable = createLootTable(monsterInfo2.getLootList());
			detailsTable.addRow(lootTypeLabel, lootTypeTable);
		}

		AssetCatalog sprites = session.sprites().getOthers();
		// The energy row is always added, whatever energies the item has.
		Table energyTypeTable = EnergyLabelFactory.create(monsterInfo.getEnergies(), typeLabelLoader, skin, sprites);
		detailsTable.addRow(new Label(localizedStrings.get("energy"), skin, "small"), energyTypeTable);


		// The immunity table is built first and added only if at least one image was placed in it,
		// so a monster with no immunities gets no row.
		Table immunityTable = createImmunityTable(monsterInfo2);
		if (!immunityTable.getChildren().isEmpty()) {
			detailsTable.addRow(new Label(localizedStrings.get("immunities"), skin, "small"), immunityTable);
		}
	}
}
