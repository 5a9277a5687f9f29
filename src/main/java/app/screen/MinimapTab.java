/*
 * Shows a minimap panel: a MapView, a MinimapUpdater that drives it, up/down level buttons, a zoom
 * toggle, a coordinate label and a legend, all layered in one Stack above a show-minimap checkbox.
 * createContent assigns mapImage, mapController and positionLabel. It calls buildZoomControls,
 * which assigns the buttons and zoomContainer, so every handler below depends on createContent
 * having run. Each update resizes the map to the stage height and lets the updater refresh. The
 * label and level buttons are refreshed only when resetPanToPlayer reports a change. Taps become
 * walk actions; pans shift the view; pinches only make the zoom button glow for five seconds.
 */
package app.screen;

import ui.minimap.MapView;
import ui.minimap.MinimapLegend;
import ui.minimap.MinimapUpdater;

import app.ui.FreeTileFinder;
import app.ui.PlatformSizes2;

import app.client.VisibleCreatureFinder;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;

import app.ui3.ActionClickListener;
import app.ui3.CenteredCheckBox;
import app.ui3.StyledLabel;
import app.ui3.ToggleIconStack;
import app.ui3.ZoomContainer;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.level.Level;
import app.data.GameDataProto.MapInfo;

import app.model.Notification;

import app.state.WalkAction;

import game.hero.ButtonIds;

import app.proto.Body;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;

public class MinimapTab extends BasePanel {
	private final GameData context2 = context.getData();
	private final GameSettings locale = preferences;
	/**
	 * Initial MapView diameter in pixels; getMapSize returns this same value or 701 on tall
	 * stages.
	 */
	private final int defaultMapSize = 351;
	private MapView mapImage;
	private MinimapUpdater mapController;
	private Label positionLabel;
	private ToggleIconStack upButton;
	private ToggleIconStack downButton;
	private ZoomContainer<Actor> zoomContainer;

	/**
	 * Level built from the pool's map info and tile entries; passed to FreeTileFinder when
	 * resolving a tap target.
	 */
	private final Level mapData;
	private final VisibleCreatureFinder renderCache;
	/**
	 * Reused buffer that updatePositionText clears and refills on each position change.
	 */
	private final com.badlogic.gdx.utils.StringBuilder positionText = new com.badlogic.gdx.utils.StringBuilder();

	public MinimapTab(GameContext context) {
		super(context);
		// Picks the map definition keyed by the game's current pool.
		MapInfo picker = context2.definitions().getMaps().get(game.getPool());
		mapData = new Level(picker, game.getTileEntries());
		renderCache = new VisibleCreatureFinder();
	}

	/**
	 * Builds the right-hand column: zoom toggle, then the up and down buttons, with a final empty
	 * cell that expands vertically to push them to the top.
	 */
	private Table buildZoomControls() {
		upButton = new ToggleIconStack(assets, "up");
		upButton.setName("upButton");
		downButton = new ToggleIconStack(assets, "down");
		downButton.setName("downButton");
		ToggleIconStack zoomButton = new ToggleIconStack(assets, "zoom");
		zoomButton.setName("zoomButton");
		zoomContainer = new ZoomContainer<>(assets);
		zoomContainer.setActor(wrapInStack(zoomButton));
		zoomContainer.setName("zoomContainer");
		upButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				onZoomInClicked();
			}
		});
		downButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				onZoomOutClicked();
			}
		});
		zoomButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				onZoomToggled();
			}
		});
		Table table = new Table();
		table.defaults().top().pad(8F).right().expandX();
		table.add(zoomContainer).row();
		table.add(wrapInStack(upButton)).row();
		table.add(wrapInStack(downButton)).row();
		table.add().expandY();
		return table;
	}

	private void onZoomToggled() {
		// Doubles the scale and wraps to 1 past 4, so 1→2→4→1. The value is saved in settings, and
		// createContent passes it to loadLevel next time.
		int zoom = mapImage.getScale() * 2;
		if (zoom > 4) {
			zoom = 1;
		}
		mapImage.setScale(zoom);
		locale.setMinimapScale(zoom);
	}

	private int getMapSize() {
		Stage current = stage;
		// Returns 701 only when a stage exists and is taller than 850; with no stage yet, the
		// small size is used.
		return current != null && current.getHeight() > 850F ? 701 : 351;
	}

	// Converts the tapped point into a tile offset from the player and walks there.
	private void onMapTapped(float x, float y) {
		// Tap coordinates are actor-local with y growing upward. Subtracting half the diameter
		// centres them, integer division by scale turns pixels into tiles, and the pan offset is
		// added. Example: diameter 351 gives half 175; scale 2, tap (215,135) and pan (0,0) give
		// dx 20 and dy 20.
		int half = mapImage.getDiameter() / 2;
		Body.Cell2 center = mapImage.getPanOffset();
		int dx = (int)(x - (float)half) / mapImage.getScale() + center.getX();
		int dy = (int)((float)half - y) / mapImage.getScale() + center.getY();
		int limit = PlatformSizes2.getDefaultSize();
		// An offset beyond the platform default size on either axis shows an error and clears any
		// walk already in progress.
		if (Math.abs(dx) > limit || Math.abs(dy) > limit) {
			LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(
					strings.get("tooFarAway"),
					Notification.NotificationType.ERROR
			));
			game.setWalkAction(null);
			return;
		}
		Body.Cell2 playerPos = game.getPosition();
		// The requested cell keeps the player's own z. FreeTileFinder's result, not the raw cell,
		// becomes the walk target.
		Body.Cell2 target = FreeTileFinder.findFreeTile(
				Body.Cell2.newBuilder()
						.setX(playerPos.getX() + dx)
						.setY(playerPos.getY() + dy)
						.setZ(playerPos.getZ())
						.build(),
				game,
				context2,
				mapData,
				renderCache
		);
		game.setWalkAction(
				new WalkAction()
						.setTarget(target)
						.setRange(limit)
						.setPathfinding(true)
						.setUserInitiated(true)
		);
	}

	private void onZoomOutClicked() {
		// The pan offset's z holds the level offset from the player's floor. When the absolute
		// level is 3 the offset drops by 3, otherwise it rises by 1. Example: player z 1 with
		// offset 2 gives absolute 3, so the offset becomes -1 (absolute 0).
		int level = mapImage.getPanOffset().getZ();
		int delta = game.getPosition().getZ() + level == 3 ? -3 : 1;
		mapImage.setLevel(level + delta);
		updateZoomButtons();
	}

	private void onZoomInClicked() {
		int level = mapImage.getPanOffset().getZ();
		// Mirror of the down button: absolute 0 jumps up by 3, otherwise the offset drops by 1.
		// Example: player z 1 with offset -1 gives absolute 0, so the offset becomes 2 (absolute
		// 3).
		int delta = game.getPosition().getZ() + level == 0 ? 3 : -1;
		mapImage.setLevel(level + delta);
		updateZoomButtons();
	}

	private void updateZoomButtons() {
		int level = game.getPosition().getZ() + mapImage.getPanOffset().getZ();
		// The up icon is disabled at absolute level 3 and the down icon at level 2.
		upButton.setIconEnabled(level != 3);
		downButton.setIconEnabled(level != 2);
		// While another floor is shown, the player marker and the coordinate label are hidden.
		boolean moved = level != game.getPosition().getZ();
		mapImage.setMarkerHidden(moved);
		positionLabel.setVisible(!moved);
	}

	private void updatePositionText() {
		Body.Cell2 cell = game.getPosition();
		positionText.clear();
		// Produces text such as "120,45,1".
		positionText.append(cell.getX()).append(',').append(cell.getY()).append(',').append(cell.getZ());
		positionLabel.setText(positionText);
	}

	private Stack wrapInStack(ToggleIconStack icon) {
		// libGDX Stack defaults to childrenOnly; enabling touch makes the whole wrapper a hit
		// target.
		Stack stack = new Stack(icon);
		stack.setTouchable(Touchable.enabled);
		return stack;
	}

	private Table wrapBottomRight(Actor actor) {
		Table table = new Table();
		table.add(actor).expand().bottom().right().padRight(8F).padBottom(2F);
		return table;
	}

	private Table wrapTopLeft(Actor actor) {
		Table table = new Table();
		table.add(actor).expand().top().left().padLeft(8F).padTop(8F);
		return table;
	}

	@Override
	protected Actor createContent() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Minimap");
		Skin skin = assets.getSkin();
		// The map is created at the default diameter; onUpdate later resizes it to the stage.
		mapImage = new MapView(assets, game, context2, locale, defaultMapSize);
		mapImage.setName("mapImage");
		mapController = new MinimapUpdater(mapImage, game, context2);
		mapController.loadLevel(locale.getMinimapScale());
		positionLabel = new StyledLabel("", skin, "small");
		positionLabel.setName("positionLabel");
		// Touch is disabled here and on the legend, so hits over these overlays fall through to
		// the map underneath.
		positionLabel.setTouchable(Touchable.disabled);
		Actor legend = new MinimapLegend(assets, new Clock());
		legend.setTouchable(Touchable.disabled);
		CenteredCheckBox showMinimap = new CenteredCheckBox(strings.get("showMinimap"), skin);
		showMinimap.setName("showMinimapCheckBox");
		showMinimap.setChecked(locale.isShowMinimap());
		// A Stack gives every layer the same bounds; actors added later draw above the map.
		Group group = new Stack();
		group.addActor(mapImage);
		group.addActor(buildZoomControls());
		group.addActor(wrapBottomRight(positionLabel));
		group.addActor(wrapTopLeft(legend));
		ActorGestureListener listener = new PatchedActorGestureListener() {
			@Override
			public boolean longPress(Actor actor, float x, float y) {
				return true;
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				super.pan(event, x, y, deltaX, deltaY);
				// The deltas are cut to whole pixels, so sub-pixel movement is dropped; x is
				// negated before panning.
				mapImage.panBy((int)-deltaX, (int)deltaY);
			}

			@Override
			public void pinch(InputEvent event, Vector2 vector, Vector2 vector1, Vector2 vector2, Vector2 vector3) {
				super.pinch(event, vector, vector1, vector2, vector3);
				// Clearing first means each pinch restarts the 5-second timer, so an earlier
				// delayed action cannot remove the glow too soon.
				zoomContainer.clearActions();
				zoomContainer.setEffect(ButtonIds.EffectKind.ButtonAction.GLOW);
				zoomContainer.addAction(Actions.delay(5F, Actions.run(
						() -> zoomContainer.setEffect(null))));
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				onMapTapped(x, y);
			}
		};
		// Holds longer than 0.35 seconds count as long presses, which suppress the tap.
		listener.getGestureDetector().setLongPressSeconds(0.35F);
		mapImage.addListener(listener);
		showMinimap.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				locale.setShowMinimap(showMinimap.isChecked());
			}
		});
		Table table = new Table();
		table.add(group).row();
		table.add(showMinimap).padTop(4F);
		return table;
	}

	@Override
	protected void onUpdate() {
		// When the target size changes, the parent Stack is invalidated and relayout is called so
		// the panel takes the new size. The cast relies on createContent having placed mapImage
		// directly in a Stack.
		int size = mapImage.getDiameter();
		int target = getMapSize();
		if (size != target) {
			mapImage.setDiameter(target);
			((Stack)mapImage.getParent()).invalidateHierarchy();
			relayout();
		}
		// refreshIfChanged and rebuildOnMapChange run on every update; only the text and button
		// refresh waits on the pan reset.
		boolean changed = mapController.resetPanToPlayer();
		mapController.refreshIfChanged();
		mapController.rebuildOnMapChange();
		if (changed) {
			updatePositionText();
			updateZoomButtons();
		}
	}

	public int getMapLevel() {
		return mapController.getMinimap().getLevel();
	}

	public void onPositionChanged(Body.Cell2 pos) {
		// The position is written straight into the pan offset; its z sets the level shown, so the
		// buttons are recomputed.
		mapImage.setPanOffset(pos);
		updateZoomButtons();
	}

	@Override
	protected String getKey() {
		return "map";
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(assets, "Minimap").get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_map"));
	}
}
