/*
 * Reports a change when the gold amount differs from the stored long, which starts at 0 and is
 * replaced on each detected change.
 */
package app.property.watch;

import app.world.GameWorld;

public class GoldWatcher extends PropertyWatcher {
    private long lastGold;

    protected GoldWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var gold = game.getGold();
        if (lastGold == gold) {
            return false;
        }
        lastGold = gold;
        return true;
    }
}
