package app.world;

import common.Holder;

/**
 * Adds nothing of its own; it fixes Holder's type to GameContext.
 */
public class GameContextHolder extends Holder<GameContext> {
}
