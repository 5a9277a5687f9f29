package app.event;

import app.proto.MarketMessages;

/**
 * A purchase from a market offer that was sent and not yet answered: the offer and the amount
 * bought.
 */
public class AcceptOfferEvent {
    private final MarketMessages.CurrencyStack offer;
    private final int amount;

    public AcceptOfferEvent(MarketMessages.CurrencyStack offer, int amount) {
        this.offer = offer;
        this.amount = amount;
    }
}
