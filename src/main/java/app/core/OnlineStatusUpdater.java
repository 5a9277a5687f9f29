package app.core;

import app.client.GameSettings;
import app.world.GameWorld;

/**
 * Sets the experiments-applied flag if it is not set yet.
 */
public class OnlineStatusUpdater {
	private final GameWorld world;
	private final GameSettings panel;

	public OnlineStatusUpdater(GameWorld world, GameSettings panel) {
		this.world = world;
		this.panel = panel;
	}

	/**
	 * Sets the flag once; later calls return early and leave it untouched.
	 */
	public void ensureVisible() {
		if (panel.isExperimentsApplied()) return;
		panel.setExperimentsApplied(true);
	}
}
