/*
 * Reports a change when the player's premium state object differs by reference from the stored
 * one, including the first non-null value read.
 */
package app.property.watch;

import app.proto.Premium;
import app.world.GameWorld;

public class PremiumWatcher extends PropertyWatcher {
    private Premium.Tier.PremiumState lastPremium;
    protected PremiumWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var p = game.getPlayer().getPremiumTier();
        if (p == lastPremium) {
            return false;
        }
        lastPremium = p;
        return true;
    }
}
