/*
 * Tracks only the keys of the boost timer map, not their timer values, so a timer value changing
 * on its own is not reported.
 */
package app.property.watch;

import app.client.CollectionUtil;
import app.proto.BoostProtocol;
import app.world.GameWorld;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;

public class PlayerBoostsWatcher extends PropertyWatcher {
    private final ObjectSet<BoostProtocol.PlayerBoost.BoostKey> lastKeys = new ObjectSet<>();
    public PlayerBoostsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        ObjectFloatMap<BoostProtocol.PlayerBoost.BoostKey> boosts = game.getBoosts().getKeyTimers();
        // The stored set is kept when CollectionUtil.containsAll reports a match for these current
        // keys, and is otherwise rebuilt from them below.
        if (CollectionUtil.containsAll(boosts.keys(), lastKeys)) {
            return false;
        }
        lastKeys.clear();
        for (BoostProtocol.PlayerBoost.BoostKey key : boosts.keys()) {
            lastKeys.add(key);
        }
        return true;
    }
}
