/*
 * Shows one stage of the storyline stored under key 1: its numbered title, text, level cap,
 * required rows, and a minimap for the first passing outcome. The stage shown is the first open
 * one, or the last stage when none is open. A stage picked in the stage list replaces it;
 * setSelectedStage stores the pick and refreshes the widgets through refreshStageInfo. The
 * required list is built in a fixed row order, and stageAtIndex reverses that order to find the
 * quest behind a selected row.
 */
package app.screen;

import app.util.Clock;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.data.MapChangeModule.MapChangeCollection;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.EnergyFixButton;
import app.ui3.ListSelectionListener;
import app.widgets.SelectableList;
import ui.details.DetailsRefreshKt;
import ui.details.PlayerQuestContext;
import ui.details.QuestDetailsView;
import ui.details.StorylineStageDetailsView;
import ui.details.QuestPair;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.battle.HelpRequestHandler;
import app.battle.IconFactory;
import app.battle.LevelRequirements;
import app.data.CatalogMap;
import ui.minimap.MapView;
import ui.minimap.MinimapUpdater;
import app.data.Tiles.QuestDefinition;
import app.data.Tiles.QuestDefinition.QuestRequirement;
import app.data.Tiles.QuestDefinition.QuestStage;
import app.data.Tiles.QuestDefinition.QuestStage.StageStep;
import app.model.Notification;
import app.proto.ItemPlacements;
import app.ui.GestureHints;
import app.ui.PlayerNameReplacer;
import app.client.ActorTint;
import app.client.ConditionEvaluator;
import app.client.ItemText;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.proto.Body.Cell2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.List;
import java.util.Random;

public class StorylinePanel extends BasePanel {

	/**
	 * pathFinder and random are passed to each ConditionEvaluator call that takes them, so the
	 * same instances are reused across refreshes and replays.
	 */
	private final Clock pathFinder = new Clock();
	private final Random random = new Random();
	private final GameSettings locale = preferences;
	private final GameData gameData = context.getData();
	private final GameContext screen = context;

	/**
	 * These widgets are created in createContent and filled by refreshStageInfo and
	 * updateMapImage, which both need them to exist first.
	 */
	private Label stageTitle;
	private Label stageLabel;
	private Label maxLevelLabel;
	private Label requiredQuestsLabel;
	private SelectableList<String> requiredQuestList;
	private Container<MapView> mapContainer;
	/**
	 * Holds the last stage list opened, so onHide can close it. It stays null until the stages
	 * button is first used.
	 */
	private StageListTab stagesDialog;

	/**
	 * currentStage is what the labels, list rows, map, dialogue replay and help lookup all read.
	 * selectedStage is set only by a pick from the stage list, and when it is non-null it wins
	 * over the found stage in createContent.
	 */
	private QuestStage currentStage;
	private QuestStage selectedStage;

	public StorylinePanel (final GameContext context) {
		super(context);
	}

	@Override
	protected boolean isFullHeight () {
		return true;
	}

	@Override
	protected String getKey () {
		return "storyline";
	}

	@Override
	protected void onShow () {
		// Drops any earlier pick, so the next content build goes back to the stage found from
		// progress.
		selectedStage = null;
	}

	@Override
	protected void onShown () {
		// The hint is attached to requiredQuestList, the list built by createContent.
		GestureHints.showHoldHint(requiredQuestList, assets, locale);
	}

	@Override
	protected void onHide () {
		// stagesDialog is null if the stage list was never opened during this panel's life.
		if (stagesDialog != null) {
			stagesDialog.close();
		}
	}

	private void onHelpClicked () {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
		// findHelpableStage returns a quest id, with -1 meaning no required quest of the current
		// stage is unstarted. Only in that case is the error notification shown.
		final int taskId = findHelpableStage();
		if (taskId == -1) {
			game.showNotification(new Notification(
					strings.get("noQuestsThatCanBeHelped"), Notification.NotificationType.ERROR));
		} else {
			HelpRequestHandler.requestHelp(taskId, screen);
		}
	}

	private void refreshStageInfo (final LocalizedStrings strings) {
		final Language language = locale.getLanguage();
		final CatalogMap catalogMap = gameData.definitions().getQuests();
		// This is the stage's position in the storyline as reported by ConditionEvaluator. For
		// example, index 3 and the title "The Gate" make the title read "#3: The Gate".
		final int stageIndex = ConditionEvaluator.indexOfEntry(
				getStoryline(), currentStage, game);

		stageTitle.setText(Formatter.format("#%s: %s",
				stageIndex,
				ItemText.localize(language, currentStage.getTitle())));
		stageLabel.setText(PlayerNameReplacer.replacePlayerName(
				currentStage.getText(), game, locale));

		/* Max level */
		final String maxLevelText = currentStage.getMaxLevel() == 0 ? "" : Formatter.format(
				strings.get("maxLevelTemplate"),
				currentStage.getMaxLevel());
		// A max level of 0 leaves this label empty. Any other value fills the maxLevelTemplate
		// string with it.
		maxLevelLabel.setText(maxLevelText);

		/* Required quests summary */
		final String requiredQuestsSummary = currentStage.getOperator() == QuestStage.Operator.AND
				? "allRequiredQuests"
				: "anyRequiredQuest";
		// The AND operator picks the all-required heading, and every other operator picks the
		// any-required heading.
		requiredQuestsLabel.setText(strings.get(requiredQuestsSummary));

		/* Required quests */
		final Array questNames = new Array();
		final Array<Image> icons = new Array<>();
		final IconFactory iconFactory = new IconFactory(game, assets);

		// When a required level is set, it takes row 0: the localized reachLevel text followed by
		// the level, with a level-state icon.
		if (currentStage.getRequiredLevel() != 0) {
			questNames.add(Formatter.format(
					"%s %s",
					strings.get("reachLevel"),
					currentStage.getRequiredLevel()));
			icons.add(iconFactory.levelStateIcon(currentStage.getRequiredLevel()));
		}

		// Start quests come next. Each shows its localized name plus the startQuestOnly suffix and
		// a started icon.
		for (int i = 0; i < currentStage.getStartQuestCount(); i++) {
			final StageStep requiredQuest = currentStage.getStartQuest(i);
			final MapChangeCollection mapChange = (MapChangeCollection) catalogMap.get(
					requiredQuest.getQuestId());
			questNames.add(
					ItemText.localize(language, mapChange.getName()) + " " + strings.get("startQuestOnly"));
			icons.add(iconFactory.questStartedIcon(requiredQuest.getQuestId()));
		}

		// Required quests come last. Each shows its name and a quest-state icon.
		for (int i = 0; i < currentStage.getRequiredQuestCount(); i++) {
			final StageStep requiredQuest = currentStage.getRequiredQuest(i);
			final MapChangeCollection mapChange = (MapChangeCollection) catalogMap.get(
					requiredQuest.getQuestId());
			questNames.add(ItemText.localize(language, mapChange.getName()));
			icons.add(iconFactory.questStateIcon(requiredQuest.getQuestId()));
		}

		requiredQuestList.setItems(questNames);
		requiredQuestList.setIcons(icons);

		// The map refresh runs last and uses the same currentStage as the labels above.
		updateMapImage();
	}

	@Override
	protected Actor createContent () {
		// The search runs even when a pick exists, but the pick wins whenever it is set.
		final QuestStage foundStage = findCurrentStage();
		if (selectedStage == null) {
			currentStage = foundStage;
		} else {
			currentStage = selectedStage;
		}

		final Skin skin = assets.getSkin();
		final LocalizedStrings strings = new LocalizedStrings(assets, "Storyline");

		stageTitle = ActorTint.tintIvory(new Label("", skin));
		stageTitle.setName("stageTitle");
		stageLabel = ActorWrapper.wrap(new Label("", skin, "small"));
		stageLabel.setName("stageLabel");
		final Actor helpButton = ButtonFactory.makeShortButton(
				strings.get("help"), skin);
		helpButton.setName("helpButton");
		final Actor replayDialoguesButton = ButtonFactory.makeShortSecondaryButton(
				strings.get("replayDialogues"), skin);
		replayDialoguesButton.setName("replayStageDialoguesButton");

		maxLevelLabel = new Label("", skin, "tiny");
		maxLevelLabel.setName("maxLevelLabel");
		requiredQuestList = new SelectableList<>(skin);
		requiredQuestList.setName("requiredQuestList");
		final ScrollPanel requiredQuestListScrollPanel = new ScrollPanel(
				requiredQuestList, skin, "semiTransparent");
		mapContainer = new Container<>();

		final Actor stagesButton = ButtonFactory.makeShortSecondaryButton(
				strings.get("stages"), skin);
		stagesButton.setName("stagesButton");

		final EnergyFixButton spoilerButton = new EnergyFixButton(skin, "short_button");
		spoilerButton.setName("spoilerButton");
		spoilerButton.setContent(
				new Image(skin.getRegion("youtube")),
				new Label(strings.get("spoiler"), skin, "small"));

		final Table topTable = new Table();
		topTable.add(ActorWrapper.wrap(maxLevelLabel)).prefWidth(149);
		// The whole button row is added only when the player meets the level requirement. The
		// spoiler button additionally needs a non-empty URL on the stage that is current when the
		// content is built.
		if (LevelRequirements.meetsLevelRequirement(game)) {
			topTable.add().growX();
			topTable.add(stagesButton).padRight(4);
			topTable.add(replayDialoguesButton).padRight(4);
			if (!currentStage.getSpoilerUrl().isEmpty()) {
				topTable.add(spoilerButton).padRight(4);
			}
			topTable.add(helpButton);
		}

		final Table stageLabelContainer = new Table();
		stageLabelContainer.add(stageLabel).prefWidth(755).expand().top();

		final ScrollPanel stageLabelScrollPanel = new ScrollPanel(
				stageLabelContainer, skin, "semiTransparent");
		requiredQuestsLabel = new Label("", skin, "small");
		requiredQuestsLabel.setName("requiredQuestsLabel");
		final Table bottomTable = new Table();
		bottomTable.add(stageLabelScrollPanel).prefHeight(111).growX();
		bottomTable.add(mapContainer);

		final Table table = new Table();
		table.add(stageTitle).row();
		table.add(requiredQuestsLabel).row();
		table.add(requiredQuestListScrollPanel).prefWidth(755).prefHeight(150).row();
		table.add(topTable).growX().padTop(4).row();
		table.add(bottomTable).prefWidth(755).padTop(4).row();

		// The selection listener remembers the pressed row. QuestDetailsView receives a supplier
		// that turns that row into a QuestPair through stageAtIndex, which gives null for the
		// level row.
		final ListSelectionListener selectionListener = new ListSelectionListener<>(
				requiredQuestList);
		requiredQuestList.addListener(selectionListener);
		final QuestDetailsView questDetails = new QuestDetailsView(
				assets, gameData, locale, () -> stageFromEvent(selectionListener),
				new PlayerQuestContext(game));
		requiredQuestList.addListener(DetailsRefreshKt.createDefaultAction(questDetails));
		// the stage's own row, its title, opens the details of the stage shown
		stageTitle.addListener(DetailsRefreshKt.createDefaultAction(new StorylineStageDetailsView(
				game, assets, gameData, locale, () -> currentStage)));

		stagesButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				openStagesDialog();
			}
		});
		replayDialoguesButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				replayDialogues();
			}
		});
		spoilerButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				showSpoiler();
			}
		});

		// The fill runs only after every widget that refreshStageInfo writes has been created.
		refreshStageInfo(strings);

		helpButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				onHelpClicked();
			}
		});

		return table;
	}

	@Override
	protected String getTitle () {
		return new LocalizedStrings(assets, "Storyline").get("title");
	}

	/**
	 * Uses the first open stage by ConditionEvaluator. When it reports none, the last stage is
	 * shown; for example, with 12 stages all done, the stage at position 11.
	 */
	private QuestStage findCurrentStage () {
		final QuestStage unfinishedStage = ConditionEvaluator.firstOpenEntry(
				getStoryline(), game);
		final List<QuestStage> allStages = getStoryline().getStageList();
		return unfinishedStage == null ? allStages.get(allStages.size() - 1) : unfinishedStage;
	}

	/**
	 * Only required quests are checked, not start quests, and the first unstarted one in list
	 * order wins. -1 is the no-match value that onHelpClicked tests for.
	 */
	private int findHelpableStage () {
		for (final StageStep stageStep : currentStage.getRequiredQuestList()) {
			if (HelpRequestHandler.isTaskUnstarted(stageStep.getQuestId(), game)) {
				return stageStep.getQuestId();
			}
		}
		return -1;
	}

	/**
	 * A gated-out stage yields all of its requirements. Otherwise collectOutcomes fills
	 * completable, and a false result gives an empty list, so replayDialogues then plays no quest
	 * dialogue.
	 */
	private Iterable<QuestRequirement> getCompletableQuests () {
		if (ConditionEvaluator.isGatedOut(currentStage, game)) {
			return currentStage.getRequirementList();
		}

		final Array<QuestRequirement> completable = new Array<>();
		if (!ConditionEvaluator.collectOutcomes(currentStage, game,
				pathFinder, random, completable)) {
			return new Array<>();
		}
		return completable;
	}

	/**
	 * Every caller reads the entry under key 1, so findCurrentStage looks it up twice per call.
	 */
	private QuestDefinition getStoryline () {
		return gameData.definitions().getStorylines().get(1);
	}

	private QuestPair stageAtIndex (final int index) {
		/* A level requirement, when present, takes the first row of the list */
		final int levelReq = currentStage.getRequiredLevel() == 0 ? index : index - 1;
		if (levelReq < 0) {
			return null;
		}

		final MapChangeCollection mapChangeEntry;
		final CatalogMap catalogMap = gameData.definitions().getQuests();
		final int numRequiredQuests = currentStage.getStartQuestCount();

		// Example: with required level 5, two start quests and three required quests, the rows are
		// 0 for the level, 1–2 for start quests and 3–5 for required quests. Row 0 gives -1 and
		// returns null. Row 2 gives 1, which is start quest 1. Row 4 gives 3, which is at least 2,
		// so it is required quest 1. numRequiredQuests holds the start-quest count.
		if (levelReq >= numRequiredQuests) {
			final StageStep requiredQuest = currentStage.getRequiredQuest(levelReq - numRequiredQuests);
			mapChangeEntry = (MapChangeCollection) catalogMap.get(requiredQuest.getQuestId());
		} else {
			final StageStep requiredQuest = currentStage.getStartQuest(levelReq);
			mapChangeEntry = (MapChangeCollection) catalogMap.get(requiredQuest.getQuestId());
		}
		// Pairs the catalog entry with the game's scene map entry under the same id, cast to an
		// inventory entry.
		return new QuestPair(
				mapChangeEntry,
				(ItemPlacements.MapChange.InventoryEntry) game.getSceneMap().get(
						mapChangeEntry.getId()));
	}

	private QuestPair stageFromEvent (final ListSelectionListener event) throws Exception {
		return stageAtIndex(event.getSelectedIndex());
	}

	private void setSelectedStage (final QuestStage stage) {
		// The pick is stored so that createContent prefers it over the found stage.
		selectedStage = stage;
		// the content is built once: the picked stage is shown in it, and the panel again
		currentStage = stage;
		refreshStageInfo(new LocalizedStrings(assets, "Storyline"));
		windows.open(this);
	}

	/**
	 * Example: map point (10, 5, 0) with the player at (7, 8, 0) gives the offset (3, -3, 0).
	 */
	private void moveToMapPoint (final Cell2 mapPoint) {
		final MinimapTab minimapTab = new MinimapTab(screen);
		final Cell2 playerPosition = game.getPosition();
		/* The minimap takes the point relative to the player */
		final Cell2 offset = Cell2.newBuilder()
				.setX(mapPoint.getX() - playerPosition.getX())
				.setY(mapPoint.getY() - playerPosition.getY())
				.setZ(mapPoint.getZ() - playerPosition.getZ())
				.build();
		// The tab is opened first and only then given the offset.
		windows.open(minimapTab);
		minimapTab.onPositionChanged(offset);
	}

	/**
	 * Opens the spoiler URL of whichever stage is current at click time.
	 */
	private void showSpoiler () {
		Platform.openUrl(currentStage.getSpoilerUrl());
	}

	/**
	 * Each click creates a new stage list and overwrites the stored reference. Its callback hands
	 * the picked stage to setSelectedStage.
	 */
	private void openStagesDialog () {
		stagesDialog = new StageListTab(screen, (stage) -> setSelectedStage(stage));
		windows.open(stagesDialog);
	}

	/**
	 * Plays in order: the intro, then each completable quest's dialogue, then the outro, but only
	 * for a gated-out stage. A dialogue id of 0 is skipped in every case.
	 */
	private void replayDialogues () {

		if (currentStage.getIntroDialogue() != 0) {
			game.getDialogueProgress().play(currentStage.getIntroDialogue());
		}

		for (final QuestRequirement quest : getCompletableQuests()) {
			if (quest.getDialogue() != 0) {
				game.getDialogueProgress().play(quest.getDialogue());
			}
		}

		final boolean stageGatedOut = ConditionEvaluator.isGatedOut(currentStage, game);
		if (currentStage.getOutroDialogue() != 0 && stageGatedOut) {
			game.getDialogueProgress().play(currentStage.getOutroDialogue());
		}
	}

	/**
	 * With no passing outcome the method empties mapContainer and returns, so no map is shown
	 * for the stage. The click listener captures this quest, so later clicks
	 * keep pointing to its location.
	 */
	private void updateMapImage () {
		final QuestRequirement quest = ConditionEvaluator.firstPassingOutcome(
				currentStage, game, pathFinder, random);

		if (quest == null) {
			mapContainer.setActor(null);
			return;
		}

		// A new map view is built on every refresh and replaces the previous one in the container.
		// Its cell is set before refreshIfChanged runs.
		final MapView mapImage = new MapView(assets, game, gameData, locale, 111);
		mapImage.setName("mapImage");
		mapImage.setInteractive(true);
		final MinimapUpdater mapView = new MinimapUpdater(mapImage, game, gameData);
		mapView.loadMapChanges(1);
		mapImage.setCell(quest.getLocation());
		mapView.refreshIfChanged();

		// The left padding is applied only on this path, when a map is actually shown.
		mapContainer.setActor(mapImage);
		mapContainer.padLeft(4);

		mapImage.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				moveToMapPoint(quest.getLocation());
			}
		});
	}

	@Override
	public Image getIcon () {
		return new Image(assets.getSkin().getRegion("icon_storyline"));
	}

}
