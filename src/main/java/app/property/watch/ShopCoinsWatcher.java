/*
 * Reports a change when the wallet's shop coin balance differs from the stored long, which starts
 * at 0 and is replaced on each change.
 */
package app.property.watch;

import app.world.GameWorld;

public class ShopCoinsWatcher extends PropertyWatcher {
    private long lastCoins;

    protected ShopCoinsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var coins = game.getWallet().getShopCoins();
        if (lastCoins == coins) {
            return false;
        }
        lastCoins = coins;
        return true;
    }
}
