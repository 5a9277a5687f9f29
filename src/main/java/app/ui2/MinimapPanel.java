package app.ui2;

import app.screen.MinimapTab;
import app.ui.IconNotifier;
import app.ui.QuestPane;
import app.ui3.IconButtonFactory;
import app.world.PanelMode;
import app.context.GameContext;
import game.hero.ButtonIds.ButtonIdGroup;
import ui.minimap.MapView;
import ui.minimap.MinimapUpdater;
import ui.minimap.MinimapWidget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Panel pairing the quest status pane with the minimap, or with a map button when the minimap
 * setting is off.
 */
public class MinimapPanel extends BasePanel {
	//Widgets
	/** The minimap widget showing the current floor's map. */
	private MapView minimapImage;
	/** Icon button shown in place of the minimap when the minimap is disabled. */
	private ImageButton minimapButton;
	/** Switchable container that displays either the minimap or the minimap button. */
	private Container<Actor> minimapContainer;
	/** Status pane shown next to the minimap. */
	private QuestPane statusPanel;
	/** Table holding the status panel and the minimap. */
	private Table mainTable;
	/** Root table, hidden together with the panels. */
	private Table rootTable;
	/** The guiding arrow under the minimap, pointing at the storyline's next stage. */
	private GuidingArrowPanel guidingArrow;
	//Models
	/** Keeps the minimap in sync with the camera state. */
	private MinimapUpdater minimapController;
	/** Wraps the minimap container into the minimap icon actor and refreshes it. */
	private final IconNotifier panelFactory;

	/**
	 * Creates a minimap panel bound to the provided context and stages.
	 *
	 * @param context        the current game context
	 * @param stage          the first stage
	 * @param secondaryStage the second stage
	 */
	public MinimapPanel(final GameContext context, final Stage stage, final Stage secondaryStage) {
		super(context, stage, secondaryStage);
		panelFactory = new IconNotifier(assets, worldData, eventBus, playerData);
	}

	/** Updates root visibility based on the panel mode. */
	private void updateVisibility() {
		// The main table starts visible only in mode NONE; reaching NONE later shows it here, and
		// this method never hides it.
		if (playerData.getPanelMode() == PanelMode.NONE) {
			mainTable.setVisible(true);
		}
		// Root visibility follows the hidden flag alone, whatever the panel mode.
		rootTable.setVisible(!playerData.isHidden());
	}

	/** Builds the panel's content. */
	@Override
	protected Actor createActor() {
		// Desktop gets a larger minimap
		final int minimapSize = Gdx.app.getType() == Application.ApplicationType.Desktop ? 151 : 101;
		minimapImage = new MapView(assets, playerData, uiSkinData, worldData, minimapSize);
		minimapImage.setName("mapImage");

		minimapButton = IconButtonFactory.create(assets, "icon_map_big");
		minimapButton.setName("mapImageButton");
		minimapButton.padTop(8f).padRight(8f);

		// Initial choice only; refresh re-reads the setting and swaps the actor, so toggling the
		// minimap needs no rebuild.
		minimapContainer = new Container<>(worldData.isShowMinimap() ? minimapImage : minimapButton);

		final MinimapTab gameState = new MinimapTab(context);
		// The container is placed inside the notifier's icon actor, and that actor, not the
		// container, is what goes into the table.
		final Actor arrow =
				panelFactory.createIconWithActor(
						"minimap",
						gameState,
						ButtonIdGroup.ButtonId.MAP_BUTTON_ID,
						minimapContainer
				);
		minimapController = new MinimapUpdater(minimapImage, playerData, uiSkinData);
		minimapController.loadLevel(worldData.getMinimapScale());

		statusPanel = new QuestPane(assets, playerData, uiSkinData, worldData);
		statusPanel.build();
		mainTable = new Table();
		mainTable.setName("mainTable");
		mainTable.add(statusPanel).pad(8f);
		mainTable.add(arrow).top().row();
		guidingArrow = new GuidingArrowPanel(context);
		mainTable.add();
		mainTable.add(guidingArrow.buildContent()).top().row();
		mainTable.setVisible(playerData.getPanelMode() == PanelMode.NONE);

		rootTable = new Table();
		rootTable.add(mainTable);
		return rootTable;
	}

	/** Refreshes the panel state. */
	public void update() {
		statusPanel.update();
		guidingArrow.refresh();
		// Re-evaluated on every refresh so a change to the minimap setting shows at once.
		minimapContainer.setActor(worldData.isShowMinimap() ? minimapImage : minimapButton);

		minimapController.resetPanToPlayer();
		minimapController.refreshIfChanged();
		minimapController.rebuildOnMapChange();
		final MinimapWidget minimap = minimapController.getMinimap();

		// The scale is written only when it differs from the stored minimap scale.
		if (worldData.getMinimapScale() != minimap.getScale()) {
			minimap.setScale(worldData.getMinimapScale());
		}
		panelFactory.refreshAll();
		updateVisibility();
	}
}
