/*
 * Keeps its own copy of the world's map change set and reports a change when IntSet.equals finds
 * different contents, after which the copy is cleared and refilled.
 */
package app.property.watch;

import app.world.GameWorld;
import com.badlogic.gdx.utils.IntSet;

public class MapChangesWatcher extends PropertyWatcher {
    private final IntSet lastChanges = new IntSet();

    public MapChangesWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var changes = game.getMapChanges();
        if (changes.equals(lastChanges)) {
            return false;
        }
        lastChanges.clear();
        lastChanges.addAll(changes);
        return true;
    }
}
