/*
 * Builds the quest panel. It has folder, type and sort dropdowns over a filtered quest list, a
 * details pane with a help button, and a rewards button that counts completed quests with
 * uncollected rewards. Any dropdown change refilters and resorts the list from all quest
 * definitions. Selecting a quest redraws the details and exposes the selection to a details view
 * through a Callable. A quest's progress is looked up by its id in the game's scene map.
 * needsRebuild polls the quest and level watchers and shows the navigation, help and rewards
 * controls only once the level requirement is met.
 */
package app.screen;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import app.data.MapChangeModule;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.EnergyFixButton;
import app.ui3.Separator;

import app.battle.HelpRequestHandler;
import app.battle.LevelRequirements;
import app.battle.QuestDetailsPanel;

import app.client.ItemText;

import app.property.watch.PropertyWatchers;

import ui.details.DetailsRefreshKt;
import ui.details.PlayerQuestContext;
import ui.details.QuestDetailsView;
import ui.details.QuestPair;

import app.proto.ItemPlacements;

import app.proto.ItemCounts;

import app.ui.GestureHints;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.util.concurrent.Callable;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import core.EventBus;

public class QuestScreen extends BasePanel {
    private final Assets resources = assets;
    private final GameSettings GameLocale = preferences;
    private final GameData Context2 = context.getData();
    private final GameContext gameContext = context;
    private final EventBus panels = windows;
    /**
     * Holds the filtered, sorted quests currently shown. Entry i matches questList entry i, which
     * getQuestPair, showQuestHelp and refreshDetails rely on.
     */
    private final Array<MapChangeModule.MapChangeCollection> quests;
    /**
     * Created on the first rewards click and reused afterwards. Once it exists, needsRebuild
     * updates it on every poll.
     */
    private QuestRewardPage questDialog;
    private SelectBox<String> typeSelectBox;
    private SelectBox<String> sortSelectBox;
    private SelectBox<String> folderSelectBox;
    private SelectableList<String> questList;
    private Table questDetailsTable;
    private ActionButton helpButton;
    private Table navigationTable;
    private EnergyFixButton rewardsButton;
    private Label rewardsLabel;
    /**
     * These stay empty until needsRebuild fills them after the level requirement is met, so before
     * that only the list and the details are shown.
     */
    private Container<Actor> topContainer, helpContainer, rewardsContainer;
    final private PropertyWatchers questFlag;

    public QuestScreen(
            final GameContext context) {
        super(context);

        quests = new Array<>();
        questFlag = new PropertyWatchers(game, PropertyWatchers.PropertyKind.QUESTS, PropertyWatchers.PropertyKind.LEVEL);
    }

    private void showQuestHelp() {
        HelpRequestHandler.requestHelp(quests.get(questList.getSelectedIndex()).getId(), gameContext);
    }

    /**
     * Sort choice 0 orders quests by the string from getFolderName, ascending. Any other choice
     * puts the highest required level first: with levels 30 and 10 the result is 10 - 30 = -20, so
     * the level-30 quest comes first.
     */
    private int compareQuests(final MapChangeModule.MapChangeCollection quest1, final MapChangeModule.MapChangeCollection quest2) {
        final int result;

        if (sortSelectBox.getSelectedIndex() == 0) {
            result = getFolderName(quest1).compareTo(getFolderName(quest2));
        } else {
            result = quest2.getRequiredLevel() - quest1.getRequiredLevel();
        }

        return result;
    }

    /**
     * Walks the scene map, whose keys are quest ids. An entry is counted if it is completed and
     * its reward is not collected, but only when its quest definition has at least one reward
     * entry. The count drives the rewards label.
     */
    private int countRewardableQuests() {
        int result = 0;

        for (final IntMap.Entry entry : game.getSceneMap().entries()) {
            final ItemPlacements.MapChange.InventoryEntry content = (ItemPlacements.MapChange.InventoryEntry) entry.value;
            if (content.getState().getCompleted() && !content.getRewardCollected()) {
                final MapChangeModule.MapChangeCollection quest = Context2.definitions().getQuests().get(entry.key);
                if (quest.getRewards().getEntriesCount() > 0) {
                    result += 1;
                }
            }
        }

        return result;
    }

    /**
     * Collects each distinct localized folder name of listed quests; contains with false compares
     * using equals. The names are sorted and the localized "all" label is put at index 0, which
     * refreshQuestList treats as no folder filter.
     */
    private Array<String> buildFolderNames() {
        final Array<String> names = new Array<>();

        for (final MapChangeModule.MapChangeCollection quest : Context2.definitions().getQuests().getAll()) {
            final String name = ItemText.localize(GameLocale.getLanguage(), quest.getFolderKey());
            if (quest.getListed()) {
                if (!names.contains(name, false)) {
                    names.add(name);
                }
            }
        }

        names.sort((name1, name2) -> name1.compareTo(name2));
        names.insert(0, new LocalizedStrings(resources, "Quest").get("all"));
        return names;
    }

    /**
     * Pairs the quest definition with its scene-map progress. No default is passed, so the
     * progress is null for a quest with no map entry.
     */
    private QuestPair getQuestPair(final int index) {
        final QuestPair result;

        if (index == -1) {
            result = null;
        } else {
            final MapChangeModule.MapChangeCollection quest = quests.get(index);
            result = new QuestPair(quest, (ItemPlacements.MapChange.InventoryEntry) game.getSceneMap().get(quest.getId()));
        }

        return result;
    }

    /**
     * Returns the localized quest name. It serves both as the list label and as the key for the
     * name sort.
     */
    private String getFolderName(final MapChangeModule.MapChangeCollection quest) {
        return ItemText.localize(GameLocale.getLanguage(), quest.getName());
    }

    // Function interfaces.

    private boolean matchesFilter(final MapChangeModule.MapChangeCollection quest) {
        final boolean result;

        if (quest.getHidden()) {
            return false;
        }

        // Check selection.
        final ItemPlacements.MapChange.InventoryEntry content = (ItemPlacements.MapChange.InventoryEntry) game.getSceneMap().get(quest.getId(), ItemPlacements.MapChange.InventoryEntry.getDefaultInstance());
        final boolean started = content.getState().getStateCase() != ItemCounts.InventoryCounter.StateCase.STATE_NOT_SET;

        switch (typeSelectBox.getSelectedIndex()) {
            case 0:
                result = started && !content.getState().getCompleted();
                break;

            case 1:
                result = content.getState().getCompleted();
                break;

            default:
                result = !started;
        }

        return result;
    }

    /**
     * Wrapped in a Callable for QuestDetailsView, so the view reads the current selection each
     * time it calls it.
     */
    private QuestPair getSelectedEntry() throws Exception {
        return getQuestPair(questList.getSelectedIndex());
    }

    // GUI actions.

    private void refreshQuestList() {
        // Make a filtered list of quests.
        quests.clear();
        for (final MapChangeModule.MapChangeCollection quest : Context2.definitions().getQuests().getAll()) {
            if (!matchesFilter(quest)) {
                continue;
            }

            // Check folder.
            final String folderName = ItemText.localize(GameLocale.getLanguage(), quest.getFolderKey());

            // Folder index 0 is the "all" entry, and index - 1 == -1 holds only there. Any other
            // choice requires the quest's localized folder name to equal the selected string.
            if ((folderSelectBox.getSelectedIndex() - 1 == -1) ||
                    folderName.equals(folderSelectBox.getSelected())) {

                quests.add(quest);
            }
        }

        quests.sort((quest1, quest2) -> compareQuests(quest1, quest2));

        final Array<String> questNames = new Array<>();
        for (final MapChangeModule.MapChangeCollection quest : quests) {
            questNames.add(getFolderName(quest));
        }
        // Names are added in the order of quests, keeping list indices aligned with that array.
        questList.setItems(questNames);
    }

    private void openRewards() {
        if (questDialog == null) {
            questDialog = new QuestRewardPage(gameContext);
        }

        panels.open(questDialog);
    }

    /**
     * When nothing is rewardable, it returns false and leaves the label untouched, and
     * needsRebuild then removes the button. Otherwise it fills the template with the count, for
     * example 3, and returns true.
     */
    private boolean updateRewardsLabel() {
        final int rewardsCount = countRewardableQuests();
        final boolean result;

        if (rewardsCount == 0) {
            result = false;
        } else {
            final LocalizedStrings strings = new LocalizedStrings(resources, "Quest");
            rewardsLabel.setText(Formatter.format(strings.get("rewardsTemplate"),
                    Integer.valueOf(rewardsCount)));
            result = true;
        }

        return result;
    }

    /**
     * The table is cleared on every call. With a selection, a new QuestDetailsPanel fills it from
     * the definition and the progress, using a default entry for unstarted quests. Help is enabled
     * only when isTaskUnstarted returns true. A final empty cell grows to take the remaining
     * height below the content.
     */
    private void refreshDetails() {
        questDetailsTable.clear();
        final int index = questList.getSelectedIndex();
        if (index == -1) {
            helpButton.setDisabled(true);
        } else {
            final QuestDetailsPanel view =
                    new QuestDetailsPanel(questDetailsTable, resources, game, Context2, GameLocale);
            final MapChangeModule.MapChangeCollection quest = quests.get(index);
            final ItemPlacements.MapChange.InventoryEntry inventoryContent =
                    (ItemPlacements.MapChange.InventoryEntry) game.getSceneMap().get(
                            quest.getId(),
                            ItemPlacements.MapChange.InventoryEntry.getDefaultInstance());

            helpButton.setDisabled(!HelpRequestHandler.isTaskUnstarted(quest.getId(), game));
            view.populate(quest, inventoryContent);
            questDetailsTable.add().growY();
        }
    }

    @Override
    protected void onShown()
    {
        GestureHints.showHoldHint(questList, resources, GameLocale);
    }

    @Override
    protected Actor createContent()
    {
        final LocalizedStrings strings = new LocalizedStrings(resources, "Quest");
        final Skin skin = resources.getSkin();

        // The order of these entries fixes the indices that matchesFilter switches on: 0
        // incomplete, 1 complete, 2 not started.
        final Array<String> types = new Array<>();
        types.add(strings.get("incomplete"));
        types.add(strings.get("complete"));
        types.add(strings.get("notStarted"));
        typeSelectBox = new SelectBox<>(skin);
        typeSelectBox.setName("typeSelectBox");
        typeSelectBox.setItems(types);

        // Index 0 sorts by name and index 1 by level, matching the checks in compareQuests.
        final Array<String> sortTypes = new Array<>();
        sortTypes.add(strings.get("name"));
        sortTypes.add(strings.get("level"));
        sortSelectBox = new SelectBox<>(skin);
        sortSelectBox.setName("sortSelectBox");
        sortSelectBox.setItems(sortTypes);

        folderSelectBox = new SelectBox<>(skin);
        folderSelectBox.setName("folderSelectBox");
        folderSelectBox.setItems(buildFolderNames());

        // Make left side.
        questList = new SelectableList<>(skin, "dense");
        questList.setName("questList");

        questDetailsTable = new Table();
        questDetailsTable.setName("questMainDetailsTable");
        questDetailsTable.padLeft(2).padRight(2);

        helpButton = ButtonFactory.makeBigButton(strings.get("help"), skin);
        helpButton.setName("helpButton");

        topContainer = new Container<>();
        helpContainer = new Container<>();
        rewardsContainer = new Container<>();

        final Table leftSideTable = new Table();
        final ScrollPanel leftSideScrollPane = new ScrollPanel(questList, skin, "semiTransparent");
        leftSideTable.add(leftSideScrollPane).prefHeight(200).prefWidth(302).grow().row();
        leftSideTable.add(rewardsContainer).padTop(4);

        // Make right side.
        final Table rightSideTable = new Table();
        final ScrollPanel rightSideScrollPane = new ScrollPanel(questDetailsTable, skin, "semiTransparent");
        rightSideTable.add(rightSideScrollPane).growY().prefWidth(302).row();
        rightSideTable.add(helpContainer).padTop(4).right();

        navigationTable = new Table();
        navigationTable.setName("navigationTable");
        navigationTable.add(new Label(strings.get("folder"), skin, "small")).padRight(2);
        navigationTable.add(folderSelectBox).width(270).padRight(4);
        navigationTable.add(new Label(strings.get("type"), skin, "small")).padRight(2);
        navigationTable.add(typeSelectBox).width(149).padRight(4);
        navigationTable.add(new Label(strings.get("sort"), skin, "small")).padRight(2);
        navigationTable.add(sortSelectBox).width(149);

        rewardsLabel = new Label("", skin);
        rewardsLabel.setName("rewardsLabel");
        rewardsButton = new EnergyFixButton(skin);
        rewardsButton.setName("rewardsButton");
        rewardsButton.setContent(new Image(skin.getRegion("icon_reward")), rewardsLabel);

        // Make user interface.
        final Table table = new Table();
        table.add(topContainer).growX().colspan(3).padBottom(4).row();
        table.add(leftSideTable).grow().top();
        table.add(new Separator(skin)).pad(10).growY();
        table.add(rightSideTable).height(370).top();

        // All three dropdowns share this listener, so any change rebuilds the whole quest list
        // from the definitions.
        final ChangeListener filterListener = new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                refreshQuestList();
            }
        };
        typeSelectBox.addListener(filterListener);
        sortSelectBox.addListener(filterListener);
        folderSelectBox.addListener(filterListener);

        final Callable<QuestPair> callable = () -> getSelectedEntry();
        final QuestDetailsView detailsView =
                new QuestDetailsView(resources, Context2, GameLocale,
                        callable, new PlayerQuestContext(game));

        // The list has two listeners: the default action built from detailsView, and
        // refreshDetails for the right-hand pane.
        questList.addListener(DetailsRefreshKt.createDefaultAction(detailsView));
        questList.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor)
            {
                refreshDetails();
            }
        });

        helpButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                showQuestHelp();
            }
        });

        rewardsButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                openRewards();
            }
        });

        return table;
    }

    @Override
    protected String getKey() {
        return "quest";
    }

    @Override
    protected String getTitle() {
        final LocalizedStrings strings = new LocalizedStrings(resources, "Quest");
        return strings.get("title");
    }

    /**
     * The reward dialog, once created, is updated on every call. The method returns true only when
     * a watched quest or level property changed. The navigation and help controls are installed
     * only while the level requirement is met, and nothing here removes them again.
     */
    @Override
    protected boolean needsRebuild() {
        boolean result = false;
        if (questDialog != null) {
            questDialog.update();
        }

        if (questFlag.updateAll()) {
            refreshQuestList();
            refreshDetails();

            if (LevelRequirements.meetsLevelRequirement(game)) {
                final boolean buttonEnabled = updateRewardsLabel();

                rewardsContainer.setActor(buttonEnabled ? rewardsButton : null);
                topContainer.setActor(navigationTable);
                helpContainer.setActor(helpButton);
                relayout();
            }

            result = true;
        }

        return result;
    }

    @Override
    public Image getIcon() {
        return new Image(resources.getSkin().getRegion("icon_quest"));
    }
}
