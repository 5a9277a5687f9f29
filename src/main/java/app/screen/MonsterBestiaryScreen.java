/*
 * Shows the bestiary as a sortable list of monsters, with a stats table for the selected one. On
 * show, a wait label replaces the content and a BestiaryRequest is sent unless one is already
 * pending. needsRebuild calls rebuildList when the bestiary watcher reports a change. rebuildList
 * drops hidden monsters, sorts the rest with the comparator whose mode the sort drop-down sets,
 * and builds the list. The same filtered and sorted entries array is shared by the list's
 * listeners, so a list index always maps to the entry at that index. contentContainer is created
 * in createContent, which must run before onShow or any rebuild.
 */
package app.screen;

import app.battle.QuestOrderComparator;
import app.battle.QuestOrderComparator.SortMode;
import app.client.ActorTint;
import app.client.CostCalculator;
import app.client.ItemText;
import app.data.CatalogMap;
import app.data.GameDataProto.MarketItem;
import app.property.watch.PropertyWatchers;
import app.proto.BoostProtocol.BestiaryData;
import app.proto.BoostProtocol.BestiaryRequest;
import app.proto.BoostProtocol.BoostCommand;
import app.proto.BoostProtocol.DropEntry;
import app.proto.ClientMessage.ActionMessage;
import app.state.ServerState;
import app.util.BoostNames;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.ui.BestiaryTierWidgets;
import app.ui.GestureHints;
import ui.details.BestiaryContext;
import ui.details.BestiaryMonsterDetails;
import ui.details.DetailsRefreshKt;
import app.ui3.DropDownFactory;
import app.ui3.IconButtonFactory;
import app.ui3.IconHintFactory;
import app.ui3.Separator;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import java.util.concurrent.Callable;

/**
 * Shows monster stats including the current tier and kills needed to reach the next tier. The player can sort
 * the monsters.
 */
public class MonsterBestiaryScreen extends BasePanel {

    /**
     * Holds the wait label first and the list panel later; requestBestiaryData and rebuildList
     * both write into it, so it must be set by createContent before either runs.
     */
    private Container<Actor> contentContainer;

    /**
     * needsRebuild asks these watchers whether the bestiary changed; only a reported change
     * rebuilds the list.
     */
    private final PropertyWatchers watchers;
    /**
     * The field initializer runs after the superclass constructor, so the context that BasePanel
     * holds is already available here.
     */
    private final GameData context2 = context.getData();
    private final GameSettings gameLocale = preferences;

    /**
     * Keeps the chosen sort mode across rebuilds; onSortChanged sets the mode and then rebuilds.
     */
    private final QuestOrderComparator sorter;

    public MonsterBestiaryScreen(GameContext context) {
        super(context);
        this.watchers = new PropertyWatchers(game, PropertyWatchers.PropertyKind.BESTIARY);
        this.sorter = new QuestOrderComparator(context2, gameLocale);
    }

    /**
     * Scans the bestiary entries one by one for the monster's id. When no entry matches, it
     * returns the default instance, whose kill count reads as 0 under protobuf defaults.
     */
    private DropEntry findKillRecord(MarketItem monster) {
        for (DropEntry entry : context.getWorld().getServerState().getBestiary().getEntriesList()) {

            if (entry.getMonsterId() == monster.getId()) {
                return entry;
            }
        }
        return DropEntry.getDefaultInstance();
    }

    /**
     * An index of -1 means nothing is selected and gives null. Otherwise the index points into the
     * same filtered, sorted array that the list was built from.
     */
    private BestiaryContext createMonsterEntry(Array<DropEntry> entries, int selectedIndex) {
        if (selectedIndex == -1) {
            return null;
        }
        DropEntry entry = entries.get(selectedIndex);
        CatalogMap catalog = context2.definitions().getMonsters();
        MarketItem monster = (MarketItem) catalog.get(entry.getMonsterId());

        return new BestiaryContext(entry, monster);
    }

    /**
     * Does the same lookup as createMonsterEntry but reads the list's current selection and
     * returns only the catalog monster, or null when nothing is selected.
     */
    private MarketItem getSelectedMonster(Array<DropEntry> entries, SelectableList<String> list) {
        int index = list.getSelectedIndex();

        if (index == -1) {
            return null;
        }
        CatalogMap catalog = context2.definitions().getMonsters();
        DropEntry entry = entries.get(index);
        MarketItem monster = (MarketItem) catalog.get(entry.getMonsterId());

        return monster;
    }

    private Actor createSortButton(LocalizedStrings localized) {
        Actor button = IconButtonFactory.create(assets, "icon_sort");
        button.setName("sortButton");
        Array<String> descriptions = new Array<>();

        // Captions are added in enum order, so a drop-down index equals the SortMode ordinal that
        // onSortChanged indexes with.
        for (SortMode mode : SortMode.values()) {
            descriptions.add(localized.get("sortBy" + BoostNames.keyOf(mode)));
        }
        DropDownFactory.SelectionListener listener = this::onSortChanged;
        Actor menu = DropDownFactory.attachDropDown(button, descriptions, assets.getSkin(), listener);

        return menu;
    }

    private void onSortChanged(String caption, int index) {
        // Turns the drop-down index back into its mode; for example, index 1 selects
        // SortMode.values()[1].
        SortMode mode = SortMode.values()[index];
        sorter.setSortMode(mode);
        // The whole list and stats panel are rebuilt so that the new order takes effect.
        rebuildList();
    }

    /**
     * Declared with throws Exception to match Callable.call, which the details callable below
     * wraps it in.
     */
    private BestiaryContext getSelectedEntry(Array<DropEntry> entries, SelectableList<String> list) throws Exception {
        return createMonsterEntry(entries, list.getSelectedIndex());
    }

    /**
     * The wait label is shown on every call, even when a request is already pending; the early
     * return only avoids sending a second request.
     */
    private void requestBestiaryData() {
        LocalizedStrings localized = new LocalizedStrings(assets, "Bestiary");
        Skin skin = assets.getSkin();
        Label pleaseWaitLabel = new Label(localized.get("pleaseWait"), skin, "small");
        contentContainer.setActor(pleaseWaitLabel);
        relayout();

        ServerState cache = context.getWorld().getServerState();

        if (cache.getPendingRequest() != null) {
            return;
        }
        BestiaryRequest request = BestiaryRequest.getDefaultInstance();

        connection.send(ActionMessage.newBuilder()
                .setBoostCommand(BoostCommand.newBuilder()
                        .setBestiary(request))
                .build());

        // Marked pending after sending, so later calls skip the send until the server state clears
        // it.
        cache.setPendingRequest(request);
    }

    private void showMonsterStats(MarketItem monster, Table panel) {
        panel.clearChildren();

        if (monster == null) {
            return;
        }
        BestiaryData bestiary = context.getWorld().getServerState().getBestiary();
        DropEntry entry = findKillRecord(monster);
        LocalizedStrings localized = new LocalizedStrings(assets, "Bestiary");
        Skin skin = assets.getSkin();

        Label killsLabel = new Label(Formatter.formatNumber(entry.getKills()), skin, "small");
        killsLabel.setName("killsLabel");

        int baseCost = monster.getStats().getKillCount();
        // The tier comes from CostCalculator.countAffordable over the monster's base kill count
        // and its kills so far. The next-tier label then shows costForCount at tier + 1.
        int tier = CostCalculator.countAffordable(baseCost, entry.getKills());
        Table tierTable = BestiaryTierWidgets.createTierStarTable(tier, assets);
        int nextCost = CostCalculator.costForCount(baseCost, tier + 1);
        Label killsToNextTierLabel = new Label(Formatter.formatNumber(nextCost), skin, "small");
        killsToNextTierLabel.setName("killsToNextTierLabel");
        int percent = CostCalculator.scaleCost(tier);
        Label experienceBonusLabel = new Label(Formatter.format("+%s%%", Formatter.formatNumber(percent)), skin, "small");
        experienceBonusLabel.setName("experienceBonusLabel");

        // The percent variable is reused: the experience bonus above uses scaleCost, and the
        // reduced damage bonus uses scaleRefundCost for the same tier.
        percent = CostCalculator.scaleRefundCost(tier);
        Label reducedDamageBonusLabel = new Label(Formatter.format("-%s%%", Formatter.formatNumber(percent)), skin, "small");
        reducedDamageBonusLabel.setName("reducedDamageBonusLabel");

        Label bonusHintLabel = ActorTint.tintIvory(new Label(localized.get("experienceAndReducedDamageBonusHint"), skin, "small"));
        bonusHintLabel = ActorWrapper.wrap(bonusHintLabel);

        // The bonus summed over the whole bestiary is shown beside this monster's own share, which
        // is computed from its entry.
        int bonus = CostCalculator.totalBonus(bestiary, context2.definitions().getMonsters());
        int keyText = CostCalculator.bonusForLevel(monster, entry);
        String statsText = Formatter.format(localized.get("statsPointsTemplate"), Formatter.formatNumber(keyText),
                Formatter.formatNumber(bonus));
        Label statsLabel = new Label(statsText, skin, "small");
        statsLabel.setName("increasedStatsPointsLabel");
        Label statsHintLabel = ActorTint.tintIvory(new Label(localized.get("increasedStatsPointsHint"), skin, "small"));
        statsHintLabel = ActorWrapper.wrap(statsHintLabel);

        // The table has three columns: a caption on the left, a growing spacer, and the value on
        // the right. The separator, the section heading and both hints span all three.
        panel.add(new Label(localized.get("tier"), skin, "small")).left();
        panel.add().growX();
        panel.add(tierTable).right().row();
        panel.add(new Label(localized.get("kills"), skin, "small")).left();
        panel.add().growX();
        panel.add(killsLabel).right().row();
        panel.add(new Label(localized.get("killsToNextTier"), skin, "small")).left();
        panel.add().growX();
        panel.add(killsToNextTierLabel).right().row();
        panel.add(new Separator(skin)).pad(10).colspan(3).growX().row();
        panel.add(new Label(localized.get("bonus"), skin, "small")).colspan(3).row();
        panel.add(new Label(localized.get("experienceBonus"), skin, "small")).left();
        panel.add().growX();
        panel.add(experienceBonusLabel).right().row();
        panel.add(new Label(localized.get("reducedDamageBonus"), skin, "small")).left();
        panel.add().growX();
        panel.add(reducedDamageBonusLabel).right().row();
        panel.add(bonusHintLabel).prefWidth(302).colspan(3).row();
        panel.add(new Label(localized.get("increasedStatsPoints"), skin, "small")).left();
        panel.add().growX();
        panel.add(statsLabel).right().row();
        panel.add(statsHintLabel).prefWidth(302).colspan(3).row();
    }

    /**
     * Rebuilds the list from the server's bestiary data and replaces the container's content with
     * the list panel, the stats table and the hint.
     */
    private void rebuildList() {
        LocalizedStrings localized = new LocalizedStrings(assets, "Bestiary");
        Skin skin = assets.getSkin();
        Array<String> names = new Array<>();
        Array<WidgetGroup> rows = new Array<>();

        BestiaryData bestiary = context.getWorld().getServerState().getBestiary();
        CatalogMap catalog = context2.definitions().getMonsters();
        Array<DropEntry> entries = new Array<>();

        for (DropEntry entry : bestiary.getEntriesList()) {
            MarketItem monster = (MarketItem) catalog.get(entry.getMonsterId());

            // Hidden monsters are left out, so their entries appear neither in the list nor in the
            // array the listeners index into.
            if (!monster.getHidden()) {
                entries.add(entry);
            }
        }
        // Sorted in place with the comparator's current mode.
        entries.sort(sorter::compare);

        // Names and tier icons are built in the order of the entries, so list index i names
        // entries.get(i).
        for (DropEntry entry : entries) {
            MarketItem monster = (MarketItem) catalog.get(entry.getMonsterId());
            names.add(ItemText.localize(gameLocale.getLanguage(), monster.getName()));
            WidgetGroup widget = BestiaryTierWidgets.createTierStack(entry, context2, assets);
            rows.add(widget);
        }
        SelectableList<String> monstersList = new SelectableList<>(skin);
        monstersList.setName("monsterList");
        monstersList.setItems(names);
        monstersList.setIcons(rows);
        ScrollPanel scrollPanel = new ScrollPanel(monstersList, skin, "semiTransparent");

        Label label = new Label(localized.get("unlockedMonsters"), skin, "small");
        Actor sortButton = createSortButton(localized);

        Table listTable = new Table();
        listTable.add(label)
                .left()
                .bottom();
        listTable.add(sortButton)
                .expandX()
                .right()
                .row();
        listTable.add(scrollPanel)
                .prefWidth(302)
                .prefHeight(200)
                .growY()
                .colspan(2)
                .row();

        Table monsterTable = new Table();
        Label hint = new Label(localized.get("hint"), skin, "small");
        Actor hintActor = IconHintFactory.createIconHint(skin, hint, 624);

        Table panel = new Table();
        panel.add(listTable)
                .top()
                .growY();
        panel.add(new Separator(skin)).pad(10).growY();
        panel.add(monsterTable)
                .prefWidth(302)
                .top()
                .row();
        panel.add(hintActor)
                .colspan(3)
                .padTop(4);
        // Replaces the wait label or the previous panel.
        contentContainer.setActor(panel);
        relayout();

        // Each selection change refills the stats table and relays out the panel, since the stats
        // rows change the panel's size.
        monstersList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                MarketItem monster = getSelectedMonster(entries, monstersList);
                showMonsterStats(monster, monsterTable);
                relayout();
            }
        });
        // The callable reads the selection only when it is invoked, so the details show whichever
        // monster is selected at that moment.
        Callable<BestiaryContext> callable = () -> getSelectedEntry(entries, monstersList);
        monstersList.addListener(DetailsRefreshKt.createDefaultAction(new BestiaryMonsterDetails(assets, gameLocale, context2, callable)));

        // Stats are drawn for whatever is selected right after building; with no selection the
        // table stays empty.
        MarketItem monster = getSelectedMonster(entries, monstersList);
        showMonsterStats(monster, monsterTable);
        relayout();
        GestureHints.showHoldHint(monstersList, assets, gameLocale);
    }

    @Override
    protected void onShow() {
        // The bestiary data is requested again each time the screen is shown.
        requestBestiaryData();
    }

    @Override
    protected Actor createContent() {
        contentContainer = new Container<>();
        return contentContainer;
    }

    @Override
    protected String getKey() {
        return "Bestiary";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Bestiary");
        return strings.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // The list is rebuilt only when the watchers report a change, and the method returns true
        // only then.
        if (!watchers.updateAll()) {
            return false;
        }
        rebuildList();
        return true;
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_bestiary"));
    }
}
