package app.world;

import app.proto.TradeMessages;
import app.state.TradeContext;

/**
 * Applies what the world server tells of the player's trades to the world's trade context: a
 * partner's offer is kept by the partner's id; an answer to the player's offer or acceptance ends
 * what was waiting for it; a trade that is over leaves the context.
 */
public class TradeUpdates {
    private final GameWorld game;

    public TradeUpdates(GameWorld game) {
        this.game = game;
    }

    public void handle(TradeMessages.TradeUpdate update) {
        TradeContext trades = game.getTradeContext();
        long partner = update.getPartnerId();
        if (update.hasOffer()) {
            trades.getIncoming().put(partner, update.getOffer());
            trades.getTimes().put(partner, System.currentTimeMillis());
        }
        if (update.getSent() || update.getFinished()) {
            trades.setCurrentTrade(null);
        }
        if (update.getAccepted() && trades.getPendingAccept() != null) {
            trades.getAcceptedOffers().add(trades.getPendingAccept());
        }
        if (update.getAccepted() || update.getFinished()) {
            trades.setPendingAccept(null);
        }
        if (update.getFinished()) {
            trades.getAcceptedOffers().remove(trades.getIncoming().get(partner));
            trades.getIncoming().remove(partner);
            trades.getOutgoing().remove(partner);
        }
    }
}
