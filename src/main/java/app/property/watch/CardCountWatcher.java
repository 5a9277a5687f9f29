/*
 * Reports a change when the owned card id count differs from the last observed count; for example
 * 0 then 3 returns true, and 3 again returns false.
 */
package app.property.watch;

import app.world.GameWorld;

public class CardCountWatcher extends PropertyWatcher {
    private int lastSize;
    protected CardCountWatcher(GameWorld game) {
        super(game);
    }


    @Override
    boolean update() {
        var size = game.getOwnedItems().getCardIds().size;
        if (size == lastSize) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
