package app.state;

import app.event.AcceptOfferEvent;
import app.proto.MarketMessages;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * The item market as the player sees it: the answers to the offer queries, the player's own
 * entries, the history, and the market requests waiting for an answer.
 */
public class MarketState {
    private final ObjectMap<MarketMessages.OfferRequest.Offer, MarketMessages.OfferQuery.OfferResult> offers = new ObjectMap<>();
    private final ObjectSet<MarketMessages.OfferRequest.Offer> pendingOffers = new ObjectSet<>();
    private final Array<MarketMessages.MarketEntry> history = new Array<>();
    private MarketMessages.OfferRequest.Offer pendingOffer;
    private AcceptOfferEvent pendingRequest;
    private MarketMessages.CurrencyStack pendingEntry;
    private MarketMessages.OfferQuery.PlayerMarketEntry playerEntry;

    /**
     * The answers to the offer queries sent, by query.
     */
    public ObjectMap<MarketMessages.OfferRequest.Offer, MarketMessages.OfferQuery.OfferResult> getOffers() {
        return offers;
    }

    /**
     * Offer queries sent and not yet answered.
     */
    public ObjectSet<MarketMessages.OfferRequest.Offer> getPendingOffers() {
        return pendingOffers;
    }

    /**
     * The new offer the player placed, until the market answers.
     */
    public MarketMessages.OfferRequest.Offer getPendingOffer() {
        return pendingOffer;
    }

    public void setPendingOffer(MarketMessages.OfferRequest.Offer pendingOffer) {
        this.pendingOffer = pendingOffer;
    }

    /**
     * The purchase from another player's offer, until the market answers.
     */
    public AcceptOfferEvent getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(AcceptOfferEvent pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * The own entry being cancelled, until the market answers.
     */
    public MarketMessages.CurrencyStack getPendingEntry() {
        return pendingEntry;
    }

    public void setPendingEntry(MarketMessages.CurrencyStack pendingEntry) {
        this.pendingEntry = pendingEntry;
    }

    /**
     * The market's answer to the entries request: its status, the latest offers and the player's
     * own entries. Null until it arrives.
     */
    public MarketMessages.OfferQuery.PlayerMarketEntry getPlayerEntry() {
        return playerEntry;
    }

    public void setPlayerEntry(MarketMessages.OfferQuery.PlayerMarketEntry playerEntry) {
        this.playerEntry = playerEntry;
    }

    /**
     * The player's trades on the market.
     */
    public Array<MarketMessages.MarketEntry> getHistory() {
        return history;
    }
}
