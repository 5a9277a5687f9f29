/*
 * Reports a change when the server state's boost info object differs by reference from the stored
 * one, so only a newly supplied instance triggers a report.
 */
package app.property.watch;

import app.proto.BoostProtocol;
import app.world.GameWorld;

public class ServerBoostWatcher extends PropertyWatcher {
    private BoostProtocol.ServerBoostInfo lastBoost;

    protected ServerBoostWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var boost = game.getServerState().getBoostInfo();
        if (boost == lastBoost) {
            return false;
        }
        lastBoost = boost;
        return true;
    }
}
