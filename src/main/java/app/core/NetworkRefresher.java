/*
 * Holds a game world, the shared assets and its own clock, together with a fixed refresh interval,
 * without acting on them here.
 */
package app.core;

import app.assets.Assets;
import app.util.Clock;
import app.world.GameWorld;

import java.util.concurrent.TimeUnit;

public class NetworkRefresher {
	
	/**
	 * 500 ms converts to 500,000,000 ns.
	 */
	private static final long REFRESH_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(500L);

	private final GameWorld network;
	private final Assets assets;
	private final Clock clock;
	
	public NetworkRefresher(GameWorld network, Assets assets) {
		this.network = network;
		this.assets = assets;
		this.clock = new Clock();
	}
}
