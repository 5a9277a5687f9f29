/*
 * Extends the base details table with the game world and game data that some tooltips need. It
 * keeps them in protected fields next to the assets, settings and loader that DetailsTable already
 * stores, so subclasses read all of them directly.
 */
package ui.details;

import java.util.concurrent.Callable;

import app.world.GameWorld;
import app.data.GameData;
import app.client.GameSettings;
import app.assets.Assets;

public abstract class ContextDetailsTable<M> extends DetailsTable<M> {
	protected final GameWorld game;
	protected final GameData session;

	ContextDetailsTable(GameWorld game, Assets context, GameData session, GameSettings labelFactory, Callable<M> loader) {
		super(context, labelFactory, loader);
		this.game = game;
		this.session = session;
	}

}
