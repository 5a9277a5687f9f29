package app.ui2;

import app.client.ButtonBindings;
import app.client.ConditionEvaluator;
import app.client.GameSettings;
import app.client.TileGeometry;
import app.data.GameData;
import app.property.watch.PropertyWatchers;
import app.ui.GlowEffect;
import app.ui.LockRequirements;
import app.ui.QuestIndicator;
import app.ui3.ActionClickListener;
import app.ui3.IconButtonFactory;
import app.ui3.StyledLabel;
import app.ui3.ZoomContainer;
import app.world.GameWorld;
import core.EventBus;
import app.context.GameContext;
import game.hero.ButtonIds.EffectKind.ButtonAction;
import game.hero.ButtonIds.ButtonIdGroup;
import app.data.Tiles.QuestDefinition.QuestRequirement;
import app.data.Tiles.QuestDefinition.QuestStage;
import app.assets.Assets;
import app.proto.Body.Cell2;
import app.util.Clock;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Random;

/**
 * Guiding arrow pointing from the player's cell to the target of the first open quest stage, with
 * a label for the floor difference. The widgets exist only after buildContent has run, and refresh
 * relies on them.
 */
public class GuidingArrowPanel {
	private final GameContext context;
	//Data Models
	/** Core game state. */
	private final GameWorld playerData;
	/** Client-side UI context. */
	private final GameData mapData;
	/** User-adjustable preferences shared across the UI. */
	private final GameSettings worldData;
	/** Game assets and skin. */
	private final Assets assetRegistry;
	/** Shared event bus for decoupled components. */
	private final EventBus eventBus;
	/** Localized strings of the guiding arrow. */
	private final LocalizedStrings arrowRenderer;
	/** Reusable text buffer for the floor label. */
	private final com.badlogic.gdx.utils.StringBuilder textBuilder;
	/** Passed to the quest condition checks. */
	private final Clock colorHelper;
	/** Random number generator passed to the quest condition checks. */
	private final Random random;
	//Property Watchers
	/** Detects changes to the player's position, level and quests for refreshing the arrow. */
	private final PropertyWatchers arrowWatcher;
	//OtherDataModels
	/** Decides whether the position arrival actor replaces the arrow. */
	private final QuestIndicator positionArrival;
	/** Whether the guiding arrow setting was enabled at the last refresh. */
	private boolean arrowWasVisible;
	//Widgets
	/** Button holding the rotating guiding arrow. */
	private ZoomContainer<ImageButton> arrowButton;
	/** Stack holding the position arrival actor. */
	private Stack positionStack;
	/** Label showing how many floors the player must traverse. */
	private Label floorLabel;
	/** Quest stage the arrow pointed at last; a change triggers the glow. */
	private QuestStage lastTarget;

	public GuidingArrowPanel(final GameContext context2) {
		context = context2;
		playerData = context2.getWorld();
		mapData = context2.getData();
		worldData = context2.getSettings();
		assetRegistry = context2.getAssets();
		eventBus = context2.getEventBus();
		arrowRenderer = new LocalizedStrings(assetRegistry, "GuidingArrow");
		textBuilder = new com.badlogic.gdx.utils.StringBuilder();
		colorHelper = new Clock();
		random = new Random();
		arrowWatcher =
				new PropertyWatchers(
						playerData,
						PropertyWatchers.PropertyKind.POSITION,
						PropertyWatchers.PropertyKind.LEVEL,
						PropertyWatchers.PropertyKind.QUESTS
				);
		positionArrival = new QuestIndicator(playerData, assetRegistry, mapData);
	}

	/**
	 * Updates the angle and direction of the guiding arrow.
	 *
	 * @return {@code true} if the arrow should be visible.
	 */
	private boolean updateArrow(final boolean forceUpdate) {
		// If nothing watched changed and no update is forced, the stack keeps the visibility it
		// got at the last refresh.
		if (!arrowWatcher.updateAll() && !forceUpdate) {
			return arrowStack.isVisible();
		}
		final QuestStage engine = ConditionEvaluator.firstOpenEntry(mapData.definitions().getStorylines().get(1), playerData);
		// No open stage means there is nothing to guide to, so the arrow is hidden.
		if (engine == null) {
			return false;
		}
		final QuestRequirement assignment = ConditionEvaluator.firstPassingOutcome(
				engine,
				playerData,
				colorHelper,
				random
		);

		// A stage with no passing requirement also hides the arrow.
		if (assignment == null) {
			return false;
		}
		final boolean usePositionArrows = positionArrival.update(assignment);
		arrowButton.setVisible(!usePositionArrows);
		positionStack.setVisible(!worldData.isShowPlayerGuidingArrow());
		// Identity comparison: the glow plays only when the target stage object changes, not on
		// every recalculation.
		if (lastTarget != engine) {
			GlowEffect.applyGlow(arrowButton, assetRegistry, worldData);
		}
		lastTarget = engine;
		final Cell2 slot = playerData.getPosition();
		final Image arrow = arrowButton.getActor().getImage();
		arrow.setRotation(-TileGeometry.getAngle(slot, assignment.getLocation()));
		// Centre origin so the rotation pivots around the middle of the image.
		arrow.setOrigin(arrow.getPrefWidth() / 2f, arrow.getPrefHeight() / 2f);
		// A negative difference reads as floors down, a positive one as floors up, and zero clears
		// the label.
		updateFloorLabel(TileGeometry.compareFloor(slot, assignment.getLocation()));
		return true;
	}

	/**
	 * Example: a difference of -2 gives "2 " followed by the localized floorsDown text.
	 */
	private void updateFloorLabel(final int difference) {
		if (difference == 0) {
			floorLabel.setText("");
			return;
		}
		final String suffix = arrowRenderer.get((difference < 0 ? "floorsDown" : "floorsUp"));
		// The builder is shared across calls and must be cleared before each use.
		textBuilder.clear();
		textBuilder.append(Math.abs(difference)).append(' ').append(suffix);
		floorLabel.setText(textBuilder);
	}

	/** Updates panel's visibility. */
	private void updateVisibility() {
		// Shown only when no notice is queued or announcements are centralized, and the storyline
		// is unlocked or all containers are unlocked.
		final boolean leaderboardVisible = playerData.getQueuedActions().isEmpty() || worldData.isCentralizeAnnouncements();
		final boolean storyLineUnlocked = worldData.isUnlockAllContainers() ||
				LockRequirements.isUnlocked(ButtonIdGroup.ButtonId.STORYLINE_BUTTON_ID, playerData, colorHelper, random);
		wrappingTable.setVisible(leaderboardVisible && storyLineUnlocked);
	}

	//Widgets
	/** Root table of the panel. */
	private Table wrappingTable;
	/** Stack combining the button and guiding overlays. */
	private Stack arrowStack;

	private Table wrapInTable(final Actor criticalHp) {
		final Table table = new Table();
		// Expand plus bottom pins the floor label to the bottom of the stack.
		table.add(criticalHp).expand().bottom();
		return table;
	}

	protected Actor buildContent() {
		final Skin skin = assetRegistry.getSkin();
		arrowButton = new ZoomContainer<>(assetRegistry);
		arrowButton.setName("arrowButton");
		arrowButton.setActor(IconButtonFactory.create(assetRegistry, "icon_guiding_arrow"));

		final Actor arrowIcon = positionArrival.createActor();
		arrowIcon.setName("positionArrivalActor");
		positionStack = new Stack(arrowIcon);
		positionStack.setName("positionArrivalStack");

		floorLabel = new StyledLabel("", skin, "tiny");
		floorLabel.setName("floorLabel");
		// Touch is disabled so clicks on the label reach the stack's listener.
		floorLabel.setTouchable(Touchable.disabled);

		// Stack order sets draw order: button at the back, floor label in front.
		arrowStack = new Stack(arrowButton, positionStack, wrapInTable(floorLabel));
		arrowStack.setName("arrowStack");
		arrowStack.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				ButtonBindings.removeButtonActions(playerData, ButtonIdGroup.ButtonId.GUIDING_ARROW_ID);
				eventBus.show(context.getWindows().getStoryline());
			}
		});
		wrappingTable = new Table();
		wrappingTable.setName("wrappingTable");
		wrappingTable.add(arrowStack);
		return wrappingTable;
	}

	/** Refreshes the panel's content. */
	public void refresh() {
		// Re-enabling the setting forces a recalculation. Otherwise unchanged watchers would
		// return the stack's current visibility, which is still false from while the setting was
		// off.
		final boolean arrowVisibilityChanged = worldData.isShowGuidingArrow() != arrowWasVisible;
		arrowWasVisible = worldData.isShowGuidingArrow();
		// Short-circuit: updateArrow is not called at all while the setting is off.
		arrowStack.setVisible(worldData.isShowGuidingArrow() && updateArrow(arrowVisibilityChanged));
		updateVisibility();
		final ButtonAction button = playerData.getButtonActions().get(ButtonIdGroup.ButtonId.GUIDING_ARROW_ID);
		// With no binding for the guiding arrow, the button display is left as it is.
		if (button != null) {
			arrowButton.setEffect(button);
		}
	}
}
