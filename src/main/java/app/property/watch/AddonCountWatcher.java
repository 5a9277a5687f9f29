/*
 * Reports a change whenever the number of owned addon ids differs from the count seen on the
 * previous update; that count starts at 0.
 */
package app.property.watch;

import app.world.GameWorld;

public class AddonCountWatcher extends PropertyWatcher {
    private int lastSize;

    public AddonCountWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var size = game.getOwnedItems().getAddonIds().size;
        if (size == lastSize) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
