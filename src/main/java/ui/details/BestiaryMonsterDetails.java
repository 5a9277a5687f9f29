/*
 * Fills a bestiary tooltip for one monster from a loaded BestiaryContext. It adds a title, a tier
 * row with star widgets, a kill count and the next-tier count. It then hands the same table to
 * MonsterDetailsBuilder, which appends the shared monster rows below these. Strings come from the
 * "BestiaryMonsterDetails" localization group, and labels get fixed names.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.concurrent.Callable;

import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;
import app.data.GameDataProto.MarketItem;
import app.data.GameDataProto.MarketItem.MonsterInfo;
import app.proto.BoostProtocol.DropEntry;
import app.client.CostCalculator;
import app.client.GameSettings;
import app.client.ItemText;
import app.ui.BestiaryTierWidgets;
import app.assets.Assets;
import app.data.GameData;

public class BestiaryMonsterDetails extends DetailsTable<BestiaryContext> {
	private final GameData session;

	public BestiaryMonsterDetails(Assets context, GameSettings labelFactory, GameData session, Callable<BestiaryContext> loader) {
		super(context, labelFactory, loader);
		this.session = session;
	}

	@Override
	void fillContent(BestiaryContext data) {
		Skin skin = context.getSkin();
		Language language = labelFactory.getLanguage();
		LocalizedStrings localizedStrings = new LocalizedStrings(context, "BestiaryMonsterDetails");
		MarketItem monster = data.monster();
		DropEntry info = data.info();

		String itemClientLabelName = ItemText.localize(language, monster.getName());
		Label titleLabel = new Label(itemClientLabelName, skin, "small");
		titleLabel.setName("nameLabel");
		addFullLabelRow(titleLabel);

		MonsterInfo monsterInfo = monster.getInfo();
		// The tier is the count CostCalculator.countAffordable returns for the monster's level and
		// the recorded kills. It drives both the star table here and the next-tier lookup below,
		// so both rows always agree on the current tier.
		int tierNumber = CostCalculator.countAffordable(monsterInfo.getLevel(), info.getKills());
		Table tierTable = BestiaryTierWidgets.createTierStarTable(tierNumber, context);
		tierTable.right();
		addRow(new Label(localizedStrings.get("tier"), skin, "small"), tierTable);

		Label valueLabel = new Label(Formatter.format(info.getKills()), skin, "small");
		valueLabel.setName("killsLabel");
		addLabelRow(new Label(localizedStrings.get("kills"), skin, "small"), valueLabel);

		// Asks CostCalculator.costForCount for tier + 1 at the same level. The label shows that
		// figure exactly as returned, with no subtraction of the current kills in this method.
		int nextTierCount = CostCalculator.costForCount(monsterInfo.getLevel(), tierNumber + 1);
		Label nextTierValueLabel = new Label(Formatter.format(nextTierCount), skin, "small");
		nextTierValueLabel.setName("killsToNextTierLabel");
		addLabelRow(new Label(localizedStrings.get("killsToNextTier"), skin, "small"), nextTierValueLabel);

		// The builder writes into this same table through its add*Row helpers. Its rows (level,
		// experience, health, loot, energy, immunities) therefore follow the title, tier and kill
		// rows added above.
		MonsterDetailsBuilder monsterDetailsBuilder = new MonsterDetailsBuilder(this, data, context, session);
		monsterDetailsBuilder.populate();
	}
}
