package app.state;

import app.client.BoostInventory;

/**
 * The discounts of the shops.
 */
public class SaleState {
    private BoostInventory boostInventory = new BoostInventory();

    /**
     * The discounts and sales of the shops.
     */
    public BoostInventory getBoostInventory() {
        return boostInventory;
    }

    /** The same as {@link #getBoostInventory()}. */
    public BoostInventory getInventory() {
        return boostInventory;
    }

    public void setBoostInventory(BoostInventory boostInventory) {
        this.boostInventory = boostInventory;
    }

    public BoostInventory getSales() {
        return boostInventory;
    }
}
