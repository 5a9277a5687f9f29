package app.ui2;

import app.client.AnimationFrames;
import app.client.BestiaryMath;
import app.client.CoinMath;
import app.client.ExperienceCurve;
import app.client.ItemText;
import app.client.MapChangeFactory;
import app.client.NumberAbbreviator;
import app.property.watch.PropertyWatchers;
import app.ui.BestiaryTierWidgets;
import app.ui.DoubleProgressBar;
import app.ui.TutorialStates;
import app.ui.LockRequirements;
import app.ui.RecentQuestTracker;
import app.ui.TouchUtil;
import app.context.GameContext;
import app.data.MonsterData;
import game.hero.ButtonIds.ButtonIdGroup;
import app.data.GameDataProto.MarketItem;
import app.proto.BoostProtocol.DropEntry;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import raid.RaidState;
import tasks.Tasks.TaskDefinition;
import app.util.Clock;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;

import java.util.Random;

/**
 * Single progress row that shows whichever of level, task, raid, bestiary or bosstiary changed
 * last, and returns to the level bar after five idle seconds.
 */
public class ProgressPanel extends BasePanel {
	/** Bar that visualizes experience progress. */
	private DoubleProgressBar levelBar;
	/** Bar that visualizes the raid progress. */
	private DoubleProgressBar raidBar;
	/** Detects gained experience so the level bar can be animated. */
	private final PropertyWatchers experienceWatcher;
	/** Tracks the most recently updated task. */
	private final RecentQuestTracker taskWatcher;
	/** Watches bestiary entries for experience gains. */
	private final PropertyWatchers bestiaryWatcher;
	/** Mutable builder used when formatting label texts. */
	private final com.badlogic.gdx.utils.StringBuilder text;
	//Widgets
	/** Root table of the panel. */
	private Table mainTable;
	/** Container that swaps between level, task, raid, bestiary and bosstiary bars. */
	private Container<DoubleProgressBar> barContainer;
	/** Cell holding the stack with the currently displayed progress row. */
	private Container<Stack> contentContainer;
	/** Stack displaying the level information. */
	private Stack levelStack;
	/** Label showing the level. */
	private Label levelLabel;
	/** Stack displaying task progress. */
	private Stack taskStack;
	/** Icon of the current task's item. */
	private Image taskIcon;
	/** Label showing task progress values. */
	private Label taskLabel;
	/** Stack displaying raid progress. */
	private Stack raidStack;
	/** Icon of the raid monster. */
	private Image raidIcon;
	/** Label showing the raid monster's name. */
	private Label raidLabel;
	/** Stack displaying monster progress rows. */
	private Stack bestiaryStack;
	/** Container for swappable bestiary widgets. */
	private Container<Actor> bestiaryContainer;
	/** Label showing bestiary progress values. */
	private Label bestiaryLabel;
	/** Stack displaying boss-tier progress rows. */
	private Stack bosstiaryStack;
	/** Icon of the tracked boss. */
	private Image bosstiaryIcon;
	/** Label showing boss-tier progress values. */
	private Label bosstiaryLabel;
	/** Game time at which the displayed bar last changed. */
	private float lastValue;
	private final Random random;
	private final Clock tooltipHelper;
	/**
	 * Bars are cached per id so each entry keeps its own value and actions; entries are never
	 * removed.
	 */
	private final IntMap<DoubleProgressBar> taskBars;
	private final IntMap<DoubleProgressBar> bestiaryBars;
	private final IntMap<DoubleProgressBar> bosstiaryBars;

	public ProgressPanel(final GameContext context2, Stage stage2, Stage secondaryStage2) {
		super(context2, stage2, secondaryStage2);
		experienceWatcher = new PropertyWatchers(playerData, PropertyWatchers.PropertyKind.EXPERIENCE);
		taskWatcher = new RecentQuestTracker(1, playerData);
		bestiaryWatcher = new PropertyWatchers(playerData, PropertyWatchers.PropertyKind.BESTIARY_MONSTER);
		text = new com.badlogic.gdx.utils.StringBuilder();
		random = new Random();
		tooltipHelper = new Clock();
		taskBars = new IntMap<>();
		bestiaryBars = new IntMap<>();
		bosstiaryBars = new IntMap<>();
	}

	/**
	 * Displays the task progress of a raid collection task.
	 *
	 * @param element the tracked task
	 */
	private void updateCraftingItem(final TaskDefinition element) {
		final int itemId = element.getEntry().getItemId();
		final MonsterData monsterData = uiSkinData.definitions().getMonsters();
		final MarketItem craftingTable = monsterData.get(itemId);
		final InventoryEntry powerRune = playerData.getSceneMap().get(element.getMapChangeId());
		// Example: a base of 3 times an entry count of 5 gives a maximum of 15.
		final int maxProgress = MapChangeFactory.calculateBase(
				element,
				playerData.getPlayer().getLevel(),
				powerRune,
				monsterData
		) * element.getEntry().getCount();
		// A repeatable map change always shows as complete.
		final int currentProgress = powerRune.getState().getCompleted() ? maxProgress : powerRune.getState().getItemsCount();

		final TextureRegion icon = AnimationFrames.getPreviewRegion(
				uiSkinData.sprites().getTextureCatalog(craftingTable.getBoss()).getRegion(itemId)
		);
		setTaskProgress(currentProgress, maxProgress, powerRune.getQuestId(), icon);
	}

	private void setTaskProgress(
			final int currentProgress,
			final int maxProgress,
			final int mapChangeId,
			final TextureRegion icon
	) {
		final DoubleProgressBar taskBar = getTaskBar(mapChangeId);
		// Float division: 7 of 20 gives 0.35. A maximum of zero yields a non-finite value rather
		// than an exception.
		taskBar.setProgress((float) currentProgress / maxProgress);
		text.clear();
		text.append(currentProgress).append('/').append(maxProgress);
		taskLabel.setText(text);
		((TextureRegionDrawable) taskIcon.getDrawable()).setRegion(icon);

		contentContainer.setActor(taskStack);
		barContainer.setActor(taskBar);
		// A full bar blinks to mark completion.
		if (taskBar.getValue() == 1f) {
			taskBar.getActor().addAction(createBlinkAction());
		}
	}

	private void buildBestiaryRow() {
		final Actor slot = new Image(assets.getSkin().getRegion("progress_slot"));
		bestiaryContainer = new Container<>();
		bestiaryLabel = new Label("", assets.getSkin(), "tiny");
		bestiaryLabel.setName("bestiaryLabel");
		bestiaryLabel.setAlignment(Align.center);
		final Table labels = new Table();
		labels.add(bestiaryContainer).padLeft(12f).maxSize(34f).row();
		// A width 20 less than the slot keeps the centred text inside the slot image.
		labels.add(bestiaryLabel).padLeft(12f).padTop(-2f).width(slot.getWidth() - 20f);
		bestiaryStack = new Stack(slot, labels);
	}

	private void buildBosstiaryRow() {
		final Actor slot = new Image(assets.getSkin().getRegion("progress_slot"));
		bosstiaryIcon = new Image(new TextureRegionDrawable());
		bosstiaryLabel = new Label("", assets.getSkin(), "tiny");
		bosstiaryLabel.setName("bosstiaryLabel");
		final Table labels = new Table();
		labels.add(bosstiaryIcon).padLeft(12f).maxSize(34f).row();
		labels.add(bosstiaryLabel).padLeft(12f).padTop(-2f);
		bosstiaryStack = new Stack(slot, labels);
	}

	private void buildLevelRow() {
		final Image slot = new Image(assets.getSkin().getRegion("progress_slot"));
		final Image levelIcon = new Image(assets.getSkin().getRegion("icon_status"));
		levelLabel = new Label("", assets.getSkin(), "tiny");
		levelLabel.setName("levelLabel");
		final Table labels = new Table();
		labels.add(levelIcon).padLeft(12f).row();
		labels.add(levelLabel).padLeft(12f).padTop(-4f);
		levelStack = new Stack(slot, labels);
	}

	private void buildRaidRow() {
		final Actor slot = new Image(assets.getSkin().getRegion("progress_slot"));
		raidIcon = new Image(new TextureRegionDrawable());
		raidLabel = new Label("", assets.getSkin(), "tiny");
		raidLabel.setName("raidLabel");
		raidLabel.setAlignment(Align.center);
		// Long monster names are cut with an ellipsis to fit the fixed width.
		raidLabel.setEllipsis("...");
		final Table labels = new Table();
		labels.add(raidIcon).padLeft(12f).row();
		labels.add(raidLabel).padLeft(12f).padTop(-4f).width(slot.getWidth() - 20f);
		raidStack = new Stack(slot, labels);
	}

	private void buildTaskRow() {
		final Actor slot = new Image(assets.getSkin().getRegion("progress_slot"));
		taskIcon = new Image(new TextureRegionDrawable());
		taskLabel = new Label("", assets.getSkin(), "tiny");
		taskLabel.setName("taskLabel");
		final Table labels = new Table();
		labels.add(taskIcon).padLeft(12f).maxSize(34f).row();
		labels.add(taskLabel).padLeft(12f).padTop(-2f);
		taskStack = new Stack(slot, labels);
	}

	/**
	 * Animates the given bar updating its value after a short flashing effect.
	 *
	 * @param bar   the bar to animate
	 * @param value the target progress value
	 */
	private void animateProgress(final DoubleProgressBar bar, final float value) {
		// Used when the new value is below the current one, as after a level up. The bar shows
		// full and blinks, and only then drops to the target. Example: going from 0.9 to 0.1 shows
		// a full blinking bar before 0.1.
		bar.setProgress(1f);
		bar.getActor().addAction(Actions.sequence(
				createBlinkAction(),
				Actions.run(() -> setBarValue(bar, value))
		));
	}

	/**
	 * Returns the progress bar for a bestiary entry, or creates a new one if one does not
	 * exist.
	 *
	 * @param bestiaryEntry the bestiary entry to get the bar for
	 * @return the progress bar
	 */
	private DoubleProgressBar getBestiaryBar(final int bestiaryEntry) {
		DoubleProgressBar bestiaryBar = bestiaryBars.get(bestiaryEntry);
		if (bestiaryBar == null) {
			bestiaryBar = new DoubleProgressBar(assets.getSkin(), "smallTransparentHorizontalOrange");
			bestiaryBar.setName("bestiaryProgressBar");
			bestiaryBars.put(bestiaryEntry, bestiaryBar);
		}
		return bestiaryBar;
	}

	/**
	 * Returns the progress bar for a boss-tier entry, or creates a new one if one does not exist.
	 *
	 * @param bestiaryEntry the entry to get the bar for
	 * @return the progress bar
	 */
	private DoubleProgressBar getBosstiaryBar(final int bestiaryEntry) {
		DoubleProgressBar bosstiaryBar = bosstiaryBars.get(bestiaryEntry);
		if (bosstiaryBar == null) {
			bosstiaryBar = new DoubleProgressBar(assets.getSkin(), "smallTransparentHorizontalPurple");
			bosstiaryBar.setName("bosstiaryProgressBar");
			bosstiaryBars.put(bestiaryEntry, bosstiaryBar);
		}
		return bosstiaryBar;
	}

	/**
	 * Creates an action that flashes a widget twelve times.
	 *
	 * @return the blink action
	 */
	private Action createBlinkAction() {
		// 25 / 2 is integer division, so 12 fade-out/fade-in cycles of 0.3 seconds each, 3.6
		// seconds in all.
		return Actions.repeat(25 / 2, Actions.sequence(Actions.fadeOut(0.15f), Actions.fadeIn(0.15f)));
	}

	/**
	 * Returns the progress bar for a task item, or creates a new one if one does not exist.
	 *
	 * @param mapChangeId the map change to get the bar for
	 * @return the progress bar
	 */
	private DoubleProgressBar getTaskBar(final int mapChangeId) {
		DoubleProgressBar taskBar = taskBars.get(mapChangeId);
		if (taskBar == null) {
			taskBar = new DoubleProgressBar(assets.getSkin(), "smallTransparentHorizontalGreen");
			taskBar.setName("taskProgressBar");
			taskBars.put(mapChangeId, taskBar);
		}
		return taskBar;
	}

	private static void setBarValue(final DoubleProgressBar bar, final float value) {
		bar.setProgress(value);
	}

	/**
	 * Displays the progress bar for the raid monster.
	 */
	private void updateRaid() {
		final RaidState raid = playerData.getRaid();
		// Zero progress means there is no raid; the current display is left untouched.
		if (raid.getProgress() == 0f) {
			return;
		}
		final int monster = raid.getId();
		final MarketItem monsterEntry = uiSkinData.definitions().getMonsters().get(monster);
		final TextureRegion region = AnimationFrames.getPreviewRegion(
				uiSkinData.sprites().getTextureCatalog(monsterEntry.getBoss()).getRegion(monster)
		);
		((TextureRegionDrawable) raidIcon.getDrawable()).setRegion(region);

		// Example: a raid progress of 2 gives 1 - 2/5 = 0.6, and 5 gives 0. Values above 5 go
		// negative.
		final float progress = 1 - raid.getProgress() / 5;
		// A lower value restarts the bar from zero instead of being set directly.
		if (progress < raidBar.getValue()) {
			raidBar.setProgress(0f);
			raidBar.updateVisualValue();
		}
		raidBar.setProgress(progress);
		raidLabel.setText(ItemText.localize(worldData.getLanguage(), monsterEntry.getName()));
		// This runs on every refresh after the other updates, so an active raid overrides whatever
		// they displayed.
		contentContainer.setActor(raidStack);
		barContainer.setActor(raidBar);
		// Blinks are added only when the bar has no running action, so repeated refreshes do not
		// stack them. 5 rounds of 12 cycles last 18 seconds.
		if (raidBar.getActor().getActions().isEmpty()) {
			//5 repetitions
			raidBar.getActor().addAction(Actions.repeat(5, createBlinkAction()));
		}
	}

	/**
	 * Displays the progress of the most recently updated task.
	 */
	private void updateTask() {
		final int first = taskWatcher.getIds().first();
		final TaskDefinition task = new TaskDefinition(uiSkinData.definitions().getQuests().get(first));
		// Tasks of any other kind leave the display unchanged.
		if (task.isRaidCollection()) {
			updateCraftingItem(task);
		} else if (task.isTaskCollection()) {
			updateTaskItem(task);
		}
	}

	/**
	 * Displays the progress bar for the given bestiary entry.
	 *
	 * @param monsterEntry the tracked monster
	 * @param experience   the available experience
	 */
	private void updateBestiary(final MarketItem monsterEntry, final long experience) {
		final ButtonIdGroup.ButtonId button = ButtonIdGroup.ButtonId.BESTIARY_BUTTON_ID;
		// While the bestiary is locked nothing is shown, unless all containers are unlocked.
		if (!worldData.isUnlockAllContainers() && !LockRequirements.isUnlocked(
				button,
				playerData,
				tooltipHelper,
				random
		)) {
			return;
		}
		final int level = monsterEntry.getStats().getLevel();
		// Progress is the share of the way from the current tier's threshold to the next. Example:
		// thresholds of 100 and 250 with 160 experience give 60 / 150 = 0.4.
		final int level2 = ExperienceCurve.levelFor(level, experience);
		final int levelExp = ExperienceCurve.expFor(level, level2);
		final float progress = (float) (experience - levelExp) /
				(ExperienceCurve.expFor(level, level2 + 1) - levelExp);
		final DoubleProgressBar bestiaryBar = getBestiaryBar(monsterEntry.getBestiaryId());
		// A drop, as when a new tier is reached, goes through the full-bar blink first.
		if (progress < bestiaryBar.getValue()) {
			animateProgress(bestiaryBar, progress);
		} else {
			bestiaryBar.setProgress(progress);
		}
		// The label's maximum is the next threshold, or the experience itself once past it.
		// Example: 300 experience against a threshold of 250 reads 300/300.
		final long max = Math.max(ExperienceCurve.expFor(monsterEntry.getStats().getLevel(), level2 + 1), experience);
		final String xp = NumberAbbreviator.abbreviateIfNumber(Long.toString(experience));
		final String maxExp = NumberAbbreviator.abbreviateIfNumber(Long.toString(max));
		text.clear();
		text.append(xp).append('/').append(maxExp);
		bestiaryLabel.setText(text);
		final Stack icon = BestiaryTierWidgets.createTierStack(
				DropEntry
						.newBuilder()
						.setMonsterId(monsterEntry.getBestiaryId())
						.setKills((int) experience)
						.build(),
				uiSkinData,
				assets
		);
		bestiaryContainer.setActor(icon);
		contentContainer.setActor(bestiaryStack);
		barContainer.setActor(bestiaryBar);
		if (bestiaryBar.getValue() == 1f) {
			bestiaryBar.getActor().addAction(createBlinkAction());
		}
	}

	/**
	 * Displays the bestiary or boss-tier progress of the tracked monster.
	 */
	private void updateBestiaryEntry() {
		final DropEntry boost = playerData.getBoosts().getBestiaryMonster();
		final MarketItem monsterEntry = uiSkinData.definitions().getMonsters().get(boost.getMonsterId());
		// Tradeable entries are shown as bosstiary progress, the rest as bestiary progress.
		if (monsterEntry.getBoss()) {
			updateBosstiary(monsterEntry, boost.getKills());
		} else {
			updateBestiary(monsterEntry, boost.getKills());
		}
	}

	/**
	 * Displays the boss-tier progress bar for the given bestiary entry.
	 *
	 * @param monsterEntry the tracked boss-tier entry
	 * @param experience   the available experience
	 */
	private void updateBosstiary(final MarketItem monsterEntry, final long experience) {
		final ButtonIdGroup.ButtonId button = ButtonIdGroup.ButtonId.BOSSTIARY_BUTTON_ID;
		// Same lock rule as the bestiary, checked against the bosstiary button.
		if (!worldData.isUnlockAllContainers() && !LockRequirements.isUnlocked(
				button,
				playerData,
				tooltipHelper,
				random
		)) {
			return;
		}
		final int maxExperience = BestiaryMath.maxCountFor(monsterEntry);
		final DoubleProgressBar bestiaryBar = getBosstiaryBar(monsterEntry.getBestiaryId());
		// Example: 30 of 120 gives 0.25. This method does not clamp, so counts past the maximum
		// give more than 1.
		bestiaryBar.setProgress((float) experience / maxExperience);
		text.clear();
		text.append(experience).append('/').append(maxExperience);
		bosstiaryLabel.setText(text);
		final TextureRegion icon = AnimationFrames.getPreviewRegion(uiSkinData
				.sprites()
				.getTextureCatalog(true)
				.getRegion(monsterEntry.getBestiaryId()));
		((TextureRegionDrawable) bosstiaryIcon.getDrawable()).setRegion(icon);
		contentContainer.setActor(bosstiaryStack);
		barContainer.setActor(bestiaryBar);
		if (bestiaryBar.getValue() == 1) {
			bestiaryBar.getActor().addAction(createBlinkAction());
		}
	}

	private void updateTaskItem(final TaskDefinition element) {
		final InventoryEntry inventoryEntry = playerData.getSceneMap().get(element.getMapChangeId());
		final int maxProgress = element.getItem().getMaxValue();
		// Same repeatable rule as for raid collection tasks.
		final int currentProgress = inventoryEntry.getState().getCompleted() ? maxProgress : inventoryEntry.getState().getItemsCount();
		final int itemId = element.getItem().getItemId();
		final TextureRegion icon = uiSkinData.sprites().getItems().findRegion(String.valueOf(itemId));
		setTaskProgress(currentProgress, maxProgress, inventoryEntry.getQuestId(), icon);
	}

	/**
	 * Displays the level progress bar and animates it on level up.
	 */
	private void updateLevel() {
		final int currentLevel = CoinMath.levelOf(playerData.getExperience());
		final long levelExp = CoinMath.expForLevel(currentLevel);
		// Share of the current level already earned. A result lower than the bar's value means a
		// level up and triggers the blink animation.
		final float progress = (float) CoinMath.expInLevel(playerData.getExperience(), currentLevel) / levelExp;
		if (progress < levelBar.getValue()) {
			animateProgress(levelBar, progress);
		} else {
			levelBar.setProgress(progress);
		}
		text.clear();
		text.append("Lv ").append(currentLevel);
		levelLabel.setText(text);
		contentContainer.setActor(levelStack);
		barContainer.setActor(levelBar);
	}

	/**
	 * Builds the panel layout with the level and task progress bars.
	 *
	 * @return the created root actor
	 */
	@Override
	protected Actor createActor() {
		mainTable = new Table();
		mainTable.setName("mainTable");
		mainTable.padLeft(160f).padRight(160f);

		levelBar = new DoubleProgressBar(assets.getSkin(), "smallTransparentHorizontalBlue");
		levelBar.setName("levelProgressBar");
		raidBar = new DoubleProgressBar(assets.getSkin(), "smallTransparentHorizontalRed");
		raidBar.setName("raidProgressBar");

		buildLevelRow();
		buildTaskRow();
		buildRaidRow();
		buildBestiaryRow();
		buildBosstiaryRow();
		barContainer = new Container<>();
		barContainer.fill();
		contentContainer = new Container<>();
		// An empty growing row above pushes the content row to the bottom.
		mainTable.add().growY().colspan(2).row();
		mainTable.add(contentContainer).padRight(-7f);
		mainTable.add(barContainer).growX().row();
		// The negative pad makes the content overlap the bar; bringing it to the front draws it on
		// top.
		contentContainer.toFront();
		// Fills the bar container so refresh always finds a bar to read.
		updateLevel();
		TouchUtil.disableTouch(mainTable);
		return mainTable;
	}

	/**
	 * Updates the panel content using the most recent game state.
	 */
	public void update() {
		// Hidden while the panel mode hides panels, not only by the setting.
		final boolean panel = TutorialStates.isInTutorialStep(playerData.getPanelMode());
		mainTable.setVisible(worldData.isShowProgressPanel() && !panel);
		// Snapshot of the shown bar before the updates, to detect any change they make.
		final DoubleProgressBar previousBar = barContainer.getActor();
		final float previousValue = previousBar.getValue();
		if (experienceWatcher.updateAll()) {
			updateLevel();
		}
		if (bestiaryWatcher.updateAll()) {
			updateBestiaryEntry();
		}
		// Updates run in order and each replaces the shown row, so the last one to fire wins; the
		// raid check runs last.
		if (taskWatcher.refreshIfChanged()) {
			updateTask();
		}
		updateRaid();
		final float time = playerData.getTime();
		// A swapped bar, a changed value or a running action all count as activity and restart the
		// idle timer.
		if (barContainer.getActor() != previousBar ||
				previousBar.getValue() != previousValue ||
				!previousBar.getActions().isEmpty()) {
			lastValue = time;
		}
		// Fall back to the level bar after five idle seconds
		if (time - lastValue > 5f) {
			contentContainer.setActor(levelStack);
			barContainer.setActor(levelBar);
		}
	}
}
