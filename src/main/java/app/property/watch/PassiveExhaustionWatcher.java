/*
 * Reports a change when the world's active spell object differs by reference from the last one,
 * including a switch to or from null.
 */
package app.property.watch;

import app.state.ActiveSpell;
import app.world.GameWorld;

public class PassiveExhaustionWatcher extends PropertyWatcher {
    private ActiveSpell lastState;

    protected PassiveExhaustionWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var state = game.getActiveSpell();
        if (state == lastState) {
            return false;
        }
        lastState = state;
        return true;
    }
}
