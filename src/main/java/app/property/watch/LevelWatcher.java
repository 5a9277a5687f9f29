/*
 * Reports a change when the player's level differs from the stored int, which starts at 0 and is
 * replaced after each change.
 */
package app.property.watch;

import app.world.GameWorld;

public class LevelWatcher extends PropertyWatcher {
    private int lastLevel;

    protected LevelWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var level = game.getPlayer().getLevel();
        if (lastLevel == level) {
            return false;
        }
        lastLevel = level;
        return true;
    }
}
