/*
 * Reports a change when the world's backpack does not share the stored counter's version; the
 * stored ToggleCounter then copies that version so later identical reads return false.
 */
package app.property.watch;

import app.client.ToggleCounter;
import app.world.GameWorld;

public class BackpackWatcher extends PropertyWatcher {
    private final ToggleCounter lastBackpack = new ToggleCounter();

    protected BackpackWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var backpack = game.getBackpack();
        if (backpack.sameVersion(lastBackpack)) {
            return false;
        }
        lastBackpack.copyFrom(backpack);
        return true;
    }
}
