package app.payment;

/**
 * The price that the account server quoted for a coin package, in the currency's cents.
 */
public class PriceQuote {

    private final long price;
    private final String currency;

    public PriceQuote(long price, String currency) {
        this.price = price;
        this.currency = currency;
    }
}
