package app.state;

import app.proto.TradeMessages;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * The trades the player takes part in: the offers received and the offers sent, by the partner's
 * id, the partners' offers the player accepted, and the requests waiting for an answer.
 */
public class TradeContext {
    private final LongMap<TradeMessages.TradeOffer> incoming = new LongMap<>();
    private final LongMap<TradeMessages.TradeOffer> outgoing = new LongMap<>();
    private final ObjectSet<TradeMessages.TradeOffer> acceptedOffers = new ObjectSet<>();
    private TradeMessages.TradeOffer currentTrade;
    private TradeMessages.TradeOffer pendingAccept;
    private final LongMap<Long> times = new LongMap<>();

    /**
     * The partners' offers to the player, by partner id.
     */
    public LongMap<TradeMessages.TradeOffer> getIncoming() {
        return incoming;
    }

    /**
     * The player's offers, by partner id.
     */
    public LongMap<TradeMessages.TradeOffer> getOutgoing() {
        return outgoing;
    }

    /**
     * The partners' offers that the player accepted.
     */
    public ObjectSet<TradeMessages.TradeOffer> getAcceptedOffers() {
        return acceptedOffers;
    }

    /**
     * The offer sent last and not yet answered.
     */
    public TradeMessages.TradeOffer getCurrentTrade() {
        return currentTrade;
    }

    public void setCurrentTrade(TradeMessages.TradeOffer currentTrade) {
        this.currentTrade = currentTrade;
    }

    /**
     * Records an offer the player sent; its id is the partner's.
     */
    public void submit(TradeMessages.TradeOffer offer) {
        outgoing.put(offer.getId(), offer);
        currentTrade = offer;
    }

    /**
     * The partner's offer whose acceptance was sent and not yet answered.
     */
    public TradeMessages.TradeOffer getPendingAccept() {
        return pendingAccept;
    }

    public void setPendingAccept(TradeMessages.TradeOffer pendingAccept) {
        this.pendingAccept = pendingAccept;
    }

    /**
     * When each partner last asked the player to trade, in milliseconds, by partner id.
     */
    public LongMap<Long> getTimes() {
        return times;
    }
}
