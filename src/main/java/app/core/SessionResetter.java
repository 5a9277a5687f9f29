package app.core;

import app.world.GameContext;

/**
 * Stops the sound player and resets the game's UI panel.
 */
public class SessionResetter {
	/**
	 * Sound is stopped first, then the UI panel is reset.
	 */
	public static void resetWorld(GameContext context) {
		context.getSoundPlayer().stop();
		context.getGame().getUi().getPanel().reset();
	}
}
