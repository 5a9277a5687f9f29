package app.ui2;

import app.client.GameSettings;
import app.data.GameData;
import app.world.GameWorld;
import core.EventBus;
import app.context.GameContext;
import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Base for HUD panels. It copies the context's services into fields at construction, and
 * subclasses build their widgets in createActor.
 */
public abstract class BasePanel {
	protected final Assets assets;
	protected final GameData uiSkinData;
	protected final GameSettings worldData;
	protected final EventBus eventBus;
	protected final GameWorld playerData;
	protected GameContext context;
	protected Stage stage;
	protected Stage secondaryStage;
	private Actor actor;

	BasePanel(final GameContext context, Stage stage, Stage secondaryStage) {
		this.context = context;
		this.stage = stage;
		this.secondaryStage = secondaryStage;
		playerData = context.getWorld();
		this.assets = context.getAssets();
		this.uiSkinData = context.getData();
		this.worldData = context.getSettings();
		eventBus = context.getEventBus();
	}

	/**
	 * Creates the panel's actor and keeps a reference to it.
	 *
	 * @return the panel actor
	 */
	public Actor getActor() {
		// Each call builds a fresh actor tree and replaces the subclass widget fields, so it
		// should be called once and the result reused.
		actor = createActor();
		return actor;
	}

	/**
	 * Builds the panel's content.
	 *
	 * @return the root actor representing the panel
	 */
	protected abstract Actor createActor();
}
