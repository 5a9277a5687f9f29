/*
 * Shows one market offer entry in a details table by passing the offer inside it to a
 * MarketEntryDetails bound to this table.
 */
package ui.details;

import java.util.concurrent.Callable;

import app.assets.Assets;
import app.client.GameSettings;
import app.context.GameContext;
import app.proto.MarketMessages;
import app.world.GameWorld;

/**
 * The details of one market offer entry: the offer rows that MarketEntryDetails builds.
 */
public class MarketBuyListener extends ContextDetailsTable<MarketMessages.OfferEntry> {

	public MarketBuyListener(GameWorld gameWorld, Assets context, GameContext gameContext, GameSettings labelFactory, Callable<MarketMessages.OfferEntry> loader) {
		// Only the game data is taken from the context.
		super(gameWorld, context, gameContext.getData(), labelFactory, loader);
	}

	@Override
	void fillContent(MarketMessages.OfferEntry entry) {
		// The builder adds its rows to this table; only the offer is read from the entry.
		new MarketEntryDetails(this, context, session, labelFactory).build(entry.getOffer());
	}
}
