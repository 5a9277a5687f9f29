/*
 * Reports a change when the world's pet collection size differs from the stored size, which starts
 * at 0 and follows each change.
 */
package app.property.watch;

import app.world.GameWorld;

public class PetCountWatcher extends PropertyWatcher {
    private int lastSize;
    protected PetCountWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var size = game.getPets().size;
        if (lastSize == size) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
