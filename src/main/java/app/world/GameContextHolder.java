package app.world;

import app.util.Holder;

/**
 * Adds nothing of its own; it fixes Holder's type to GameContext.
 */
public class GameContextHolder extends Holder<GameContext> {
}
