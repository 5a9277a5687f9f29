/*
 * Fills a tooltip for a past market entry. The shared offer rows come first, from
 * MarketEntryDetails writing into this table. Then come a buy/sell type row, a negotiated count, a
 * time-since-update row, and a full-width owner notice for the player's own entries. Time is
 * measured against an injected Clock, so the "updated" text depends on the clock passed at
 * construction.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;

import app.world.GameWorld;
import app.assets.Assets;
import app.data.GameData;
import app.client.GameSettings;
import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.ItemStackRules;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.proto.MarketMessages;
import app.proto.MarketMessages.CurrencyStack;
import app.proto.MarketMessages.Offer.OfferSideKind;

public class HistoricalMarketEntryDetails extends ContextDetailsTable<MarketMessages.MarketEntry> {
	/**
	 * Provides "now" for the since-update text.
	 */
	private final Clock formatter;

	public HistoricalMarketEntryDetails(GameWorld gameWorld, Assets context, GameData gameContext, GameSettings labelFactory, Callable<MarketMessages.MarketEntry> loader) {
		// The public constructor supplies a new Clock and delegates to the package-private one.
		this(gameWorld, context, gameContext, labelFactory, loader, new Clock());
	}

	@Override
	void fillContent(MarketMessages.MarketEntry entry) {
		CurrencyStack stack = entry.getOffer();
		// The shared market-entry rows are written first, so every row below follows them in the
		// table.
		MarketEntryDetails details = new MarketEntryDetails(this, context, session, labelFactory);
		details.build(stack);
		Skin skin = context.getSkin();
		LocalizedStrings localizedStrings = new LocalizedStrings(context, "HistoricalMarketEntryDetails");

		// Any kind other than BUY is shown as "sell".
		boolean isBuy = stack.getKind() == OfferSideKind.BUY;
		String buySellText = localizedStrings.get(isBuy
			? "buy"
			: "sell");
		Label buySellValueLabel = new Label(buySellText, skin, "small");
		buySellValueLabel.setName("buySellLabel");
		addLabelRow(new Label(localizedStrings.get("type"), skin, "small"), buySellValueLabel);

		boolean isPlayersOwn = entry.getOwn();
		// For the player's own entry, the count is the stack total from ItemStackRules.totalCount
		// minus the amount field. For example, a total of 10 with amount 4 gives 6. For others'
		// entries the amount itself is shown.
		int countNegotiated = isPlayersOwn
			? ItemStackRules.totalCount(stack) - stack.getAmount()
			: stack.getAmount();
		Label countNegotiatedLabel = new Label(Long.toString(countNegotiated), skin, "small");
		countNegotiatedLabel.setName("countNegotiatedLabel");
		addLabelRow(new Label(localizedStrings.get("countNegotiated"), skin, "small"), countNegotiatedLabel);

		// The text is formatted relative to formatter.now(), so it reflects the time this fill
		// runs, not the time the entry was loaded.
		String updatedText = DateFormatter.formatSince(entry.getUpdated(), formatter.now());
		Label updatedValueLabel = new Label(updatedText, skin, "small");
		updatedValueLabel.setName("updatedLabel");
		addLabelRow(new Label(localizedStrings.get("updated"), skin, "small"), updatedValueLabel);

		if (isPlayersOwn) {
			Label ownerLabel = ActorTint.tintIvory(new Label(localizedStrings.get("owner"), skin, "small"));
			ownerLabel.setName("ownerLabel");
			addFullLabelRow(ownerLabel);
		}
	}

	/**
	 * Package-private constructor that takes the Clock explicitly.
	 */
	HistoricalMarketEntryDetails(GameWorld gameWorld, Assets context, GameData gameContext, GameSettings labelFactory, Callable<MarketMessages.MarketEntry> loader, Clock dateFormatter) {
		super(gameWorld, context, gameContext, labelFactory, loader);
		this.formatter = dateFormatter;
	}
}
