/*
 * Reports a change when the world returns a different SessionData object than last time. The
 * comparison is by reference, so only a new instance counts, and the first non-null value read
 * reports a change.
 */
package app.property.watch;

import app.state.SessionData;
import app.world.GameWorld;

public class AggressiveExhaustionWatcher extends PropertyWatcher {
    private SessionData lastValue;

    protected AggressiveExhaustionWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var data = game.getSessionData();
        if (data == lastValue) {
            return false;
        }
        lastValue = data;
        return true;
    }
}
