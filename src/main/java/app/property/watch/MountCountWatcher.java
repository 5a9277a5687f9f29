/*
 * Reports a change when the owned mount id count differs from the last stored count; the same
 * count with different ids returns false.
 */
package app.property.watch;

import app.world.GameWorld;

public class MountCountWatcher extends PropertyWatcher {
    private int lastSize;

    protected MountCountWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var size = game.getOwnedItems().getMountIds().size;
        if (lastSize == size) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
