/*
 * Reports a change when the server state's bestiary data is a different object from the previous
 * read; comparison is by reference, so only a replaced instance counts.
 */
package app.property.watch;

import app.proto.BoostProtocol;
import app.world.GameWorld;

public class BestiaryWatcher extends PropertyWatcher {
    private BoostProtocol.BestiaryData lastData;

    protected BestiaryWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var d = game.getServerState().getBestiary();
        if (d == lastData) {
            return false;
        }
        lastData = d;
        return true;
    }
}
