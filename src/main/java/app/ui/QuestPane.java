/*
 * A heads-up panel that lists the most recently changed quests with progress text and status
 * icons. Above it is a title with the count of incomplete quests and a toggle button. The
 * constructor only stores state and creates the RecentQuestTracker. build must run before update,
 * because it creates the labels, icons, count label and button that update and the refresh helpers
 * use. On each update the panel applies visibility and, when the tracker reports a change,
 * rewrites the count and every tracked row, restarting each row's fade-out.
 */
package app.ui;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.ItemText;
import app.client.MapChangeFactory;
import app.widgets.ActorWrapper;
import app.data.MapChangeModule.MapChangeCollection;
import app.data.MonsterData;
import app.model.Notification;
import app.proto.ItemPlacements.MapChange;
import app.data.GameData;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.ui3.ActionClickListener;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.StyledLabel;
import app.ui3.ToggleButton;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class QuestPane extends Table {
    private final Assets context;
    private final GameWorld player;
    private final GameData session;
    private final GameSettings settings;
    private final RecentQuestTracker recentQuests;
    private ToggleButton questsButton;
    private Table questsTable;
    private Label incompleteQuestsLabel;

    /**
     * Parallel arrays filled in build with one label and one image per tracker slot. Row i of the
     * table shows questLabels[i] and questIcons[i].
     */
    private final Array<Label> questLabels;
    private final Array<Image> questIcons;

    /**
     * Resets alpha to fully opaque and replaces any pending actions. A refreshed row therefore
     * stays visible for 15 seconds, then fades out over a quarter second.
     */
    private void fadeOutAfterDelay(Actor actor) {
        actor.clearActions();
        actor.getColor().a = 1f;
        actor.addAction(Actions.delay(15f, Actions.fadeOut(0.25f)));
    }

    private int countIncompleteQuests() {
        int count = 0;
        for (MapChange.InventoryEntry entry : player.getSceneMap().values()) {
            if (!entry.getState().getCompleted()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A completed quest shows only its localized name. An incomplete one gets ' - ' plus the
     * progress text, unless that text is empty. The id must exist in both the quest definitions
     * and the player's scene map.
     */
    private String buildQuestText(int itemId) {
        MapChangeCollection mapChanges = session.definitions().getQuests().get(itemId);
        MapChange.InventoryEntry entry = player.getSceneMap().get(itemId);

        String base = ItemText.localize(settings.getLanguage(), mapChanges.getName());

        if (entry.getState().getCompleted()) {
            return base;
        }

        MonsterData monsterData = session.definitions().getMonsters();
        String details = MapChangeFactory.describeProgress(mapChanges, player.getPlayer().isPremium(), entry, monsterData);
        return details.isEmpty() ? base : base + " - " + details;
    }

    /**
     * A quest missing from the scene map gets the same in-progress drawable as an incomplete one.
     */
    private Drawable questIcon(int itemId) {
        MapChange.InventoryEntry entry = player.getSceneMap().get(itemId);
        String name = (entry == null || !entry.getState().getCompleted())
                ? "quest_update"
                : "quest_completed_update";
        return context.getSkin().getDrawable(name);
    }

    private Table buildQuestRow(int row) {
        Label label = questLabels.get(row);
        Image icon = questIcons.get(row);

        Table table = new Table();
        Actor wrapped = ActorWrapper.wrap(label, 16);
        // The wrapped label gets a preferred width of 453 pixels, with the icon in the next cell.
        table.add(wrapped).prefWidth(453f);
        table.add(icon);
        return table;
    }

    public QuestPane(Assets context, GameWorld player, GameData session, GameSettings settings) {
        this(context, player, session, settings, 3);
    }

    /**
     * Package-private constructor that allows a different number of rows. The public constructor
     * uses 3.
     */
    QuestPane(Assets context, GameWorld player, GameData session, GameSettings settings, int questCapacity) {
        this.context = context;
        this.player = player;
        this.session = session;
        this.settings = settings;

        recentQuests = new RecentQuestTracker(questCapacity, player);

        questLabels = new Array<>();
        questIcons = new Array<>();
    }

    private void refreshIcon(int row) {
        Image icon = questIcons.get(row);
        int itemId = recentQuests.getIds().get(row);
        icon.setDrawable(questIcon(itemId));
        fadeOutAfterDelay(icon);
    }

    private void refreshText(int row) {
        int itemId = recentQuests.getIds().get(row);
        String text = buildQuestText(itemId);
        Label label = questLabels.get(row);
        label.setText(text);
        fadeOutAfterDelay(label);
    }

    /**
     * Refreshes only as many rows as the tracker holds ids. With fewer recent quests than
     * capacity, the rows beyond them keep their initial empty text.
     */
    private void refreshAll() {
        for (int row = 0; row < recentQuests.getIds().size; row++) {
            refreshText(row);
            refreshIcon(row);
        }
    }

    public void build() {
        LocalizedStrings localizedStrings = new LocalizedStrings(context, "QuestPane");

        Skin skin = context.getSkin();

        Label titleLabel = new StyledLabel(localizedStrings.get("activeQuests"), skin, "small");
        titleLabel.setTouchable(Touchable.disabled);

        incompleteQuestsLabel = new StyledLabel(Formatter.formatNumber(countIncompleteQuests()), skin, "small");
        incompleteQuestsLabel.setName("incompleteQuestsLabel");

        // Creates one label and one image per tracker slot, before the rows below read them.
        for (int i = 0; i < recentQuests.getCapacity(); i++) {
            questLabels.add(new StyledLabel("", skin, "small"));
            questIcons.add(new Image());
        }

        questsButton = new ToggleButton(skin, "icon_quest", "icon_quest_disabled");
        questsButton.setName("activeQuestsImageButton");

        Actor titleTable = new ChainedHorizontalGroup()
                .withSpacing(2f)
                .addChild(titleLabel)
                .addChild(incompleteQuestsLabel)
                .addChild(questsButton);

        add(titleTable).right().row();

        questsTable = new Table();
        questsTable.setName("questsTable");
        questsTable.setTouchable(Touchable.disabled);

        for (int i = 0; i < recentQuests.getCapacity(); i++) {
            questsTable.add(buildQuestRow(i)).row();
        }

        add(questsTable);

        questsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // At button state 0 the notification uses questUpdatesShown, otherwise
                // questUpdatesHidden. This matches update, which shows the quest table only at
                // state 0.
                boolean hide = questsButton.getState() == 0;

                LocalizedStrings localizedStrings = new LocalizedStrings(context, "Status");

                final String text;

                if (hide) {
                    text = localizedStrings.get("questUpdatesShown");
                } else {
                    text = localizedStrings.get("questUpdatesHidden");
                }
                player.showNotification(new Notification(text));
            }
        });
    }

    /**
     * Visibility is applied on every call, even when nothing changed. The count and rows are
     * rewritten only when the tracker reports a change in the player's scene map.
     */
    public void update() {
        setVisible(settings.isShowActiveQuests());
        questsTable.setVisible(questsButton.getState() == 0);

        if (!recentQuests.refreshIfChanged()) {
            return;
        }
        incompleteQuestsLabel.setText(countIncompleteQuests());

        refreshAll();
    }
}
