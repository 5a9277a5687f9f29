package app.property.watch;

import app.world.GameWorld;

/**
 * Base for polling watchers. Each one keeps its own snapshot of one game value and compares it
 * with the current value on every update call.
 */
abstract class PropertyWatcher {
    protected final GameWorld game;

    protected PropertyWatcher(GameWorld game) {
        // Kept for subclasses, which read their value from it on each update.
        this.game = game;
    }

    // Returns true if the watched value changed since the previous call.
    abstract boolean update();
}
