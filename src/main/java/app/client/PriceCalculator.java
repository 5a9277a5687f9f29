package app.client;

public class PriceCalculator {

    /**
     * The price after a sale of the given percent. The discount is rounded down, so 10% off 95
     * costs 86.
     */
    public static int applyDiscount(int price, int discountPercent) {
        return price - price * discountPercent / 100;
    }
}
