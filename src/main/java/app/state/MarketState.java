package app.state;

import app.proto.MarketMessages;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The player's market offers: the offers the player has on the market and the market requests waiting for an answer.
 */
public class MarketState {
    private final ObjectMap<MarketMessages.Offer, MarketMessages.OfferQuery.PlayerMarketEntry> offers = new ObjectMap<>();
    private final Array<MarketMessages.Offer> pendingOffers = new Array<>();
    private MarketMessages.Offer pendingOffer;
    private MarketMessages.OfferRequest pendingRequest;
    private MarketMessages.OfferQuery.PlayerMarketEntry playerEntry;

    /**
     * The answers to the offers sent, by offer.
     */
    public ObjectMap<MarketMessages.Offer, MarketMessages.OfferQuery.PlayerMarketEntry> getOffers() {
        return offers;
    }

    /**
     * Offers sent and not yet answered.
     */
    public Array<MarketMessages.Offer> getPendingOffers() {
        return pendingOffers;
    }

    public MarketMessages.Offer getPendingOffer() {
        return pendingOffer;
    }

    public void setPendingOffer(MarketMessages.Offer pendingOffer) {
        this.pendingOffer = pendingOffer;
    }

    public MarketMessages.OfferRequest getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(MarketMessages.OfferRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * The player's own entries on the market.
     */
    public MarketMessages.OfferQuery.PlayerMarketEntry getPlayerEntry() {
        return playerEntry;
    }
}
