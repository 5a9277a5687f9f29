package app.world;

import app.data.GameData;

/**
 * The effects laid over the whole screen while the world runs.
 */
public class ScreenEffects {
    private final GameWorld world;
    private final GameData data;

    public ScreenEffects(GameWorld world, GameData data) {
        this.world = world;
        this.data = data;
    }

    /*
     * The steps that end each frame, in the order StatRefresher runs them. The world renderer
     * draws straight from the world every frame, so they keep nothing of their own here.
     */
    public void reset() {
    }

    public void refresh() {
    }

    public void flush() {
    }

    public void fade() {
    }

    public void decay() {
    }

    public void sync() {
    }

    public void recalculate() {
    }

    public void prune() {
    }

    public void advance() {
    }

    public void clear() {
    }

    public void finish() {
    }
}
