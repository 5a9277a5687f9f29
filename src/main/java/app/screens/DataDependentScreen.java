/*
 * Shows a waiting message until a set of loadable actions is ready, then swaps in the real
 * content. fillContent collects the dependencies from the subclass, starts loading each one that
 * is not yet ready and hides the close button. render then polls every frame and, on the first
 * frame where all are ready, rebuilds the dialog content once. If everything is ready at the
 * start, or the list is empty, the content is added right away and polling does nothing.
 */
package app.screens;

import app.actions.ScreenAction;

import app.assets.Assets;

import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.stages.StageConfig;

abstract class DataDependentScreen extends BaseAccountScreen {

	private final Array<ScreenAction> dependencies;
	private boolean dataLoaded;

	protected DataDependentScreen
			(Assets assets, StageConfig back, ScreenContext base) {

		super(assets, back, base);
		this.dependencies = new Array<>();
	}

	/**
	 * Checks every action without stopping early; an empty list counts as ready.
	 */
	private boolean allDependenciesReady() {
		boolean ready = true;

		for (ScreenAction action : this.dependencies)
			if (!action.isReady())
				ready = false;

		return ready;
	}

	protected abstract Array<ScreenAction> createDependencies();

	protected abstract void addLoadedContent(Table content);

	// Replaces the waiting message once every dependency has finished loading
	@Override
	public void render() {
		super.render();

		// The dataLoaded flag makes the swap happen only once; without it the content would be
		// cleared and re-added every frame.
		if (!this.dataLoaded && allDependenciesReady()) {
			Table content = this.dialog.getUpdatedContentTable();
			content.clearChildren();

			addLoadedContent(content);
			setCloseVisible(true);
			this.dataLoaded = true;
		}
	}

	@Override
	void fillContent(Table content) {
		this.dependencies.addAll(createDependencies());

		boolean ready = true;

		for (ScreenAction action : this.dependencies) {
			if (!action.isReady()) {
				action.load();
				ready = false;
			}
		}

		this.dataLoaded = ready;

		if (ready) {
			addLoadedContent(content);
			return;
		}

		setCloseVisible(false);
		LocalizedStrings strings = new LocalizedStrings
				(this.assets, "DataDependantConnectedWithDialog");
		Skin skin = this.assets.getSkin();

		content.add(new Label(strings.get("pleaseWait"), skin, "small"));
	}
}
