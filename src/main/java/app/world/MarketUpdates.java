package app.world;

import app.proto.MarketMessages;
import app.state.MarketState;

/**
 * Applies what the world server tells of the item market to the world's market state: the answer to
 * an offer query is kept by its query, the player's market state replaces the one kept, with its
 * history. An answer to an offer, a purchase or a cancellation ends what was pending and drops the
 * offers kept, so that the windows showing them ask again.
 */
public class MarketUpdates {
    private final GameWorld game;

    public MarketUpdates(GameWorld game) {
        this.game = game;
    }

    public void handle(MarketMessages.MarketUpdate update) {
        MarketState market = game.getMarket();
        if (update.hasQuery()) {
            market.getPendingOffers().remove(update.getQuery());
            market.getOffers().put(update.getQuery(), update.getResult());
        }
        if (update.getAnswered()) {
            market.setPendingOffer(null);
            market.setPendingRequest(null);
            market.setPendingEntry(null);
            market.getOffers().clear();
            market.getPendingOffers().clear();
        }
        if (update.hasPlayerEntry()) {
            market.getHistory().clear();
            for (MarketMessages.MarketEntry entry : update.getHistoryList()) {
                market.getHistory().add(entry);
            }
            market.setPlayerEntry(update.getPlayerEntry());
        }
    }
}
