/*
 * Reports a change when the count of owned pet name colors differs from the previous count; for
 * example 2 then 2 returns false.
 */
package app.property.watch;

import app.world.GameWorld;

public class PetNameColorsWatcher extends PropertyWatcher {
    private int lastSize;

    protected PetNameColorsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var size = game.getOwnedItems().getPetNameColors().size;
        if (lastSize == size) {
            return false;
        }
        lastSize = size;
        return true;
    }
}
