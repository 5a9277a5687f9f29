/*
 * Shows the player's quest list beside a details pane and a minimap of the closest quest location.
 * refreshTasks fills the tasks array from the quest definitions, filtered by isTaskVisible and
 * sorted by the comparator. It then hands names and icon rows to the list in that same order, so a
 * list index is also an index into tasks. Selecting a row rebuilds the details and recenters the
 * map, and clicking the map opens a minimap tab at the offset from the player. needsRebuild
 * refreshes the list unless taskFilter.updateAll returns false; the checkbox and the sort menu
 * refresh it directly.
 */
package app.screen;

import ui.minimap.MapView;
import ui.minimap.MinimapUpdater;

import app.ui.GestureHints;
import app.ui.QuestIcons;
import app.ui.LockRequirements;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ItemPlacements.MapChange.InventoryEntry;

import app.client.TaskRules;
import app.client.ItemText;
import app.client.TileGeometry;

import java.util.Random;
import java.util.concurrent.Callable;

import app.ui3.IconButtonFactory;
import app.ui3.ActionClickListener;
import app.ui3.CenteredCheckBox;
import app.ui3.DropDownFactory;
import app.ui3.RegionImage;

import app.battle.QuestDetailsPanel;
import app.battle.UnitComparator;

import ui.details.PlayerQuestContext;
import ui.details.QuestDetailsView;
import ui.details.QuestPair;
import ui.details.DetailsRefreshKt;

import app.data.MapChangeModule.Change;
import app.data.MapChangeModule.MapChangeCollection;
import quest.QuestData.QuestEntry;

import app.proto.Body.Cell2;

import app.util.Clock;
import app.util.BoostNames;
import app.util.LocalizedStrings;

import app.property.watch.PropertyWatchers;

import game.hero.ButtonIds;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;
import core.EventBus;

public class TaskPanel extends BasePanel {

    /**
     * Visible quests in display order. This array must stay index-aligned with the items in
     * taskList.
     */
    private final Array<MapChangeCollection> tasks = new Array<>();
    /**
     * Watches the quest and level properties. needsRebuild uses its updateAll result to decide
     * whether to rebuild the list.
     */
    private final PropertyWatchers taskFilter;
    private final UnitComparator taskSorter;
    private final Clock clock;
    /**
     * The clock and the random source are used only as arguments to LockRequirements.isUnlocked in
     * needsRebuild.
     */
    private final Random random;

    private SelectableList<String> taskList;
    private Table mapContainer;
    private MapView mapImage;
    private Table taskDetailsTable;
    private CenteredCheckBox allTasksCheckBox;
    private final Assets ui = assets;
    private final GameSettings locale = preferences;
    private final GameContext panelContext = context;
    private final EventBus host = windows;

    public TaskPanel(final GameContext game) {
        super(game);

        this.taskFilter = new PropertyWatchers(this.game, PropertyWatchers.PropertyKind.QUESTS, PropertyWatchers.PropertyKind.LEVEL);
        this.taskSorter = new UnitComparator(this.game, locale);
        this.clock = new Clock();
        this.random = new Random();
    }

    /**
     * Marks the quest location nearest the player on the minimap for the selected task. Existing
     * markers are cleared first, so only the one chosen here remains.
     */
    private void selectClosestTask() {

        mapImage.getQuests().clear();

        final MapChangeCollection t = tasks.get(taskList.getSelectedIndex());
        // Only the marks of the first batch are used. A task with no batches falls back to the
        // empty default list.
        final Change.QuestList q = t.getBatchesCount() == 0 ? Change.QuestList.getDefaultInstance() : t.getBatches(0).getMarks();
        // With no marks, the map centers on the player's own position.
        if (q.getQuestCount() == 0) {
            mapImage.setCell(game.getPosition());
        } else {
            QuestEntry closest = q.getQuest(0);
            for (QuestEntry e : q.getQuestList()) {
                // Strict less-than keeps the earliest entry on ties: with distances 5, 3, 3 the
                // second entry is chosen.
                if (TileGeometry.chebyshevDistance(e.getCell(), game.getPosition()) < TileGeometry.chebyshevDistance(closest.getCell(), game.getPosition())) {
                    closest = e;
                }
            }

            mapImage.getQuests().add(closest);
            mapImage.setCell(closest.getCell());
        }
    }

    private void showTaskDetails() {
        // A new details panel is built over taskDetailsTable on each selection; onTaskSelected
        // clears that table first.
        final QuestDetailsPanel questDetailsPanel = new QuestDetailsPanel(taskDetailsTable, ui, game, context.getData(), locale);

        final MapChangeCollection task = tasks.get(taskList.getSelectedIndex());

        // The lookup is given the default InventoryEntry as its fallback value, so populate
        // receives an entry object.
        final InventoryEntry e = game.getSceneMap().get(task.getId(), InventoryEntry.getDefaultInstance());
        questDetailsPanel.populate(task, e);
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "Task");
        final Skin skin = ui.getSkin();

        taskList = new SelectableList<>(skin);
        taskList.setName("taskList");
        final Actor taskListScroll = new ScrollPanel(taskList, skin, "semiTransparent");

        mapImage = new MapView(ui, game, context.getData(), locale, 181);
        mapImage.setName("mapImage");
        mapImage.setCenterOnPlayer(true);

        final MinimapUpdater controller = new MinimapUpdater(mapImage, game, context.getData());
        controller.setScale(1);

        taskDetailsTable = new Table();
        taskDetailsTable.setName("taskMainDetailsTable");
        final Actor taskDetailsScroll = new ScrollPanel(taskDetailsTable, skin, "semiTransparent");

        allTasksCheckBox = new CenteredCheckBox(strings.get("allTasks"), skin);
        allTasksCheckBox.setName("allTasksCheckBox");

        mapContainer = new Table();
        mapContainer.add(new Label(strings.get("closestLocation"), skin, "small")).row();
        mapContainer.add(mapImage).row();

        final Table left = new Table();
        left.add(taskDetailsScroll).prefHeight(230F).prefWidth(205F).row();
        left.add(mapContainer).padTop(4F).row();

        final Table right = new Table();
        right.add(allTasksCheckBox).padBottom(4F);
        right.add().growX();
        right.add(createSortButton(strings)).bottom().row();
        // The list spans all three header columns: the checkbox, a growing spacer and the sort
        // button.
        right.add(taskListScroll).prefHeight(400F).prefWidth(572F).colspan(3);

        final Table main = new Table();
        main.add(right).top().growY();
        main.add(left).padLeft(4F).top().growY();

        // The supplier reads the selection at call time, so the details view works on whichever
        // row is selected when it asks.
        final Callable<QuestPair> questEntrySupplier = () -> getSelectedTaskEntry();
        final PlayerQuestContext playerContext = new PlayerQuestContext(game);
        // The list gets two listeners: the default details action built from QuestDetailsView, and
        // a ChangeListener that rebuilds the side details and the map.
        taskList.addListener(DetailsRefreshKt.createDefaultAction(new QuestDetailsView(ui, context.getData(), locale, questEntrySupplier, playerContext)));
        taskList.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                onTaskSelected();
            }
        });
        mapImage.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // A click on the map opens a minimap tab aimed at the clicked cell.
                setWaypoint(mapImage.getSelectedCell());
            }
        });
        allTasksCheckBox.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Toggling the checkbox changes what isTaskVisible returns, so the list is rebuilt
                // at once.
                refreshTasks();
            }
        });
        return main;
    }


    private Actor createSortButton(final LocalizedStrings strings) {
        final Actor sortButton = IconButtonFactory.create(ui, "icon_sort");
        sortButton.setName("sortButton");
        final Array<String> sortLabels = new Array<>();
        // Labels are built in SortMode.values() order. onSortChanged relies on this order when it
        // maps the chosen position back to a mode.
        for (UnitComparator.SortMode s : UnitComparator.SortMode.values()) {
            sortLabels.add(strings.get("sortBy" + BoostNames.keyOf(s)));
        }

        return DropDownFactory.attachDropDown(sortButton, sortLabels, ui.getSkin(), (DropDownFactory.SelectionListener) (text, position) -> onSortChanged(text, position));
    }

    private WidgetGroup createTaskRow(final MapChangeCollection task) {
        final Image questIcon = QuestIcons.questIcon(task, context.getData());

        final Image taskIcon = createTaskStateIcon(task);

        final Table table = new Table();
        table.add(questIcon).size(34F);
        table.add(taskIcon).size(34F).padLeft(2F);
        return table;
    }

    private String getTaskName(final MapChangeCollection task) {
        return ItemText.localize(locale.getLanguage(), task.getName());
    }

    private Image createTaskStateIcon(final MapChangeCollection task) {
        final InventoryEntry e = game.getSceneMap().get(task.getId(), InventoryEntry.getDefaultInstance());
        final boolean ended = TaskRules.isEnded(e);
        final boolean s = TaskRules.isCompleted(e);
        final Skin skin = ui.getSkin();
        // Completion wins over ended: a completed entry shows done, an ended but not completed one
        // shows pending, and anything else shows not_started.
        String state = s ? "done" : ended ? "pending" : "not_started";
        return new RegionImage(skin.getRegions("icon_quest_state_" + state));
    }

    private boolean isTaskVisible(final MapChangeCollection task) {
        // Non-instanced quests are never listed. Checking the box shows every instanced quest;
        // otherwise only those for which TaskRules.isEnded is true are shown.
        if (!task.getInstanced()) {
            return false;
        }
        if (allTasksCheckBox.isChecked()) {
            return true;
        } else {
            final InventoryEntry e = game.getSceneMap().get(task.getId(), InventoryEntry.getDefaultInstance());
            return TaskRules.isEnded(e);
        }
    }

    private QuestPair getSelectedTaskEntry() throws Exception {
        return getTaskEntry(taskList.getSelectedIndex());
    }

    private QuestPair getTaskEntry(final int group) {
        // An index of -1 means no row is selected, and the result is null.
        if (group == -1) {
            return null;
        }
        final MapChangeCollection question = tasks.get(group);
        return new QuestPair(question, game.getSceneMap().get(question.getId()));
    }

    private void onSortChanged(final String text, final int position) {
        // The position indexes SortMode.values(); choosing the second menu label selects
        // values()[1].
        taskSorter.setSortMode(UnitComparator.SortMode.values()[position]);
        refreshTasks();
    }

    private void setWaypoint(final Cell2 cell) {
        final MinimapTab camera = new MinimapTab(panelContext);

        final Cell2 self = game.getPosition();
        // The offset of the clicked cell from the player is taken per axis. For example, cell (10,
        // 5, 0) with the player at (7, 8, 0) gives (3, -3, 0).
        Cell2 d = Cell2.newBuilder().setX(cell.getX() - self.getX()).setY(cell.getY() - self.getY()).setZ(cell.getZ() - self.getZ()).build();
        // The tab is shown before onPositionChanged receives the offset.
        host.show(camera);

        camera.onPositionChanged(d);
    }

    private void refreshTasks() {
        // The list is rebuilt from scratch on each call.
        tasks.clear();

        for (final MapChangeCollection t : context.getData().definitions().getQuests().getAll()) {
            if (isTaskVisible(t)) {
                tasks.add(t);
            }
        }
        // Sorting happens before the names and rows are built, which keeps list indices aligned
        // with tasks.
        tasks.sort(taskSorter::compare);

        final Array<String> items = new Array<>();
        final Array<WidgetGroup> rowWidgets = new Array<>();
        for (final MapChangeCollection q : tasks) {
            items.add(getTaskName(q));
            rowWidgets.add(createTaskRow(q));
        }
        taskList.setItems(items);
        taskList.setIcons(rowWidgets);
    }

    private void onTaskSelected() {
        taskDetailsTable.clear();

        // With no selection, the details table is left empty and the map is not touched.
        if (taskList.getSelectedIndex() == -1) {
            return;
        }
        showTaskDetails();
        selectClosestTask();
        mapImage.refresh();
    }

    @Override
    protected void onShow() {
        GestureHints.showHoldHint(taskList, ui, locale);
        GestureHints.showClickHint(mapImage, ui, locale);
    }

    @Override
    protected String getKey() {
        return "task";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "Task").get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // The map container is visible for trial accounts or once the map button is unlocked. This
        // runs on every call, before the rebuild check and regardless of its result.
        mapContainer.setVisible(game.getPlayer().isTrialAccount() || LockRequirements.isUnlocked(ButtonIds.ButtonIdGroup.ButtonId.MAP_BUTTON_ID, game, clock, random));

        // When updateAll returns false, the list is kept as it is and false is returned.
        if (!taskFilter.updateAll()) {
            return false;
        }

        refreshTasks();
        return true;
    }

    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_task"));
    }
}
