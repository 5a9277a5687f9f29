package app.world;

import app.util.Holder;

/**
 * Fixes Holder's type to GameContext; a world context replaced or cleared frees its renderer.
 */
public class GameContextHolder extends Holder<GameContext> {

    @Override
    public void set(GameContext value) {
        if (get() != null && get() != value) {
            get().getSoundPlayer().dispose();
        }
        super.set(value);
    }
}
