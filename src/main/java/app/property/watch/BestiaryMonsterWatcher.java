/*
 * Reports a change when the bestiary monster entry from the boosts is a different object than the
 * last one seen, by reference; a null first read reports nothing.
 */
package app.property.watch;

import app.proto.BoostProtocol;
import app.world.GameWorld;

public class BestiaryMonsterWatcher extends PropertyWatcher {
    private BoostProtocol.DropEntry lastEntry;

    protected BestiaryMonsterWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var e = game.getBoosts().getBestiaryMonster();
        if (e == lastEntry) {
            return false;
        }
        lastEntry = e;
        return true;
    }
}
