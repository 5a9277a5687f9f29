package app.state;

import app.proto.TradeMessages;
import com.badlogic.gdx.utils.IntMap;

/**
 * The trades the player takes part in: the offers received, the offers sent and the ones accepted, by trade id.
 */
public class TradeContext {
    private final IntMap<TradeMessages.TradeOffer> incoming = new IntMap<>();
    private final IntMap<TradeMessages.TradeOffer> outgoing = new IntMap<>();
    private final IntMap<TradeMessages.TradeOffer> acceptedOffers = new IntMap<>();
    private TradeMessages.TradeOffer currentTrade;

    public IntMap<TradeMessages.TradeOffer> getIncoming() {
        return incoming;
    }

    public IntMap<TradeMessages.TradeOffer> getOutgoing() {
        return outgoing;
    }

    public IntMap<TradeMessages.TradeOffer> getAcceptedOffers() {
        return acceptedOffers;
    }

    /**
     * The offer sent last and not yet answered.
     */
    public TradeMessages.TradeOffer getCurrentTrade() {
        return currentTrade;
    }

    /**
     * Records an offer the player sent.
     */
    public void submit(TradeMessages.TradeOffer offer) {
        outgoing.put(offer.getId(), offer);
        currentTrade = offer;
    }
}
