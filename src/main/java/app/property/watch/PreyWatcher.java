/*
 * Reports a change when the world's prey state object differs by reference from the last stored
 * one, which starts as null.
 */
package app.property.watch;

import app.proto.CaptchaProto;
import app.world.GameWorld;

public class PreyWatcher extends PropertyWatcher {
    private CaptchaProto.PreyState lastPrey;

    protected PreyWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var s = game.getPrey();
        if (s == lastPrey) {
            return false;
        }
        lastPrey = s;
        return true;
    }
}
