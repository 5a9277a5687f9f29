/*
 * Keeps a private copy of the learned spell id set and reports a change when IntSet.equals finds
 * different contents, then clears and refills the copy from the world's set.
 */
package app.property.watch;

import app.world.GameWorld;
import com.badlogic.gdx.utils.IntSet;

public class SpellsWatcher extends PropertyWatcher {
    private final IntSet lastSpells = new IntSet();

    protected SpellsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var spells = game.getLearnedSpells();
        if (lastSpells.equals(spells)) {
            return false;
        }
        lastSpells.clear();
        lastSpells.addAll(spells);
        return true;
    }
}
