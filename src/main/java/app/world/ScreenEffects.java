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
}
