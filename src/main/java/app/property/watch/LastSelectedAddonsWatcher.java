/*
 * Keeps a content copy of the world's index map and reports a change when IntIntMap.equals finds
 * different entries; the copy is cleared and refilled by putAll rather than holding the world's
 * map.
 */
package app.property.watch;

import app.world.GameWorld;
import com.badlogic.gdx.utils.IntIntMap;

public class LastSelectedAddonsWatcher extends PropertyWatcher {
    private final IntIntMap lastAddons = new IntIntMap();

    public LastSelectedAddonsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var map = game.getIndexMap();
        if (map.equals(lastAddons)) {
            return false;
        }
        lastAddons.clear();
        lastAddons.putAll(map);
        return true;
    }
}
