/*
 * Reports a change when the owned light color id count differs from the previous count; replacing
 * one id with another at the same count returns false.
 */
package app.property.watch;

import app.world.GameWorld;

public class LightColorsWatcher extends PropertyWatcher {
    private int lastSize;
    protected LightColorsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var size = game.getOwnedItems().getLightColorIds().size;
        if (lastSize == size) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
