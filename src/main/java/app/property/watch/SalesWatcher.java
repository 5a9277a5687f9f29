/*
 * Reports a change when the shop's boost inventory is a different object from the last one seen;
 * the comparison is by reference, not by contents.
 */
package app.property.watch;

import app.client.BoostInventory;
import app.world.GameWorld;

public class SalesWatcher extends PropertyWatcher {
    private BoostInventory lastSales;

    protected SalesWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var sales = game.getShop().getBoostInventory();
        if (sales == lastSales) {
            return false;
        }
        lastSales = sales;
        return true;
    }
}
