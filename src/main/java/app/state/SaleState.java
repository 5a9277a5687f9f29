package app.state;

/**
 * The sales and discounts of the shops.
 */
public class SaleState {
}
