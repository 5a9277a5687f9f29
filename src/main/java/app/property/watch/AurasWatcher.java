/*
 * Reports a change when the owned aura id count differs from the previous update's count, which
 * starts at 0, so an initially empty list reports nothing.
 */
package app.property.watch;

import app.world.GameWorld;

public class AurasWatcher extends PropertyWatcher {
    private int lastSize;

    protected AurasWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var size = game.getOwnedItems().getAuraIds().size;
        if (lastSize == size) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
