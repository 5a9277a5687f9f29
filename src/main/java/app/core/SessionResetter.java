package app.core;

import app.world.GameContext;
import app.world.PanelMode;

/**
 * Stops the sound player and resets the game's UI panel.
 */
public class SessionResetter {
	/**
	 * Sound is stopped first, then the UI panel is reset.
	 */
	public static void resetWorld(GameContext context) {
		context.getSoundPlayer().stop();
		context.getGame().setPanelMode(PanelMode.NONE);
	}
}
