/*
 * Reports a change when the reputation coin balance differs from the stored long; for example 0
 * then 50 returns true, and 50 again returns false.
 */
package app.property.watch;

import app.world.GameWorld;

public class ReputationCoinsWatcher extends PropertyWatcher {
    private long lastCoins;

    protected ReputationCoinsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var coins = game.getReputationCoins();
        if (lastCoins == coins) {
            return false;
        }
        lastCoins = coins;
        return true;
    }
}
