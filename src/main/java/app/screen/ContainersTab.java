/*
 * A grid of labelled big icons, each bound to another window or panel, with one of two layouts
 * chosen by the simplified-access-panel setting. createContent first calls createButtons, which
 * builds every icon into buttonsById, and only then lays the icons out. The layout methods only
 * read from that map, so the map has to be filled before either of them runs. The standard layout
 * puts 18 icons five to a row. The simplified one adds four more icons that only exist in that
 * mode and places six to a row. Most target windows are built new here, while reports, clothing
 * and storyline come from the shared window registry. hasNotification passes the question to the
 * icon factory's refreshAll.
 */
package app.screen;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.battle.LabeledActor;
import app.util.LocalizedStrings;
import app.ui.IconNotifier;
import app.ui.TimeTracker;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

public class ContainersTab extends BasePanel {
    /**
     * Used only by StatusScreen, which is created just in simplified mode.
     */
    private final TimeTracker parentScreen;
    /**
     * Makes every icon in createButtons and is queried again in hasNotification.
     */
    private final IconNotifier buttonPanelFactory;
    /**
     * Filled by createButtons and read by the layout methods. The STATUS, SPELL, QUEST and
     * STORYLINE entries exist only if the simplified setting was on when createButtons ran.
     */
    private final ObjectMap<ButtonId, LabeledActor> buttonsById;
    private final GameContext screen = context;
    private final GameSettings settings = preferences;

    public ContainersTab(GameContext _context, TimeTracker _screen) {
        super(_context);
        parentScreen = _screen;
        // Built from the inherited assets, settings, windows and game references.
        buttonPanelFactory = new IconNotifier(assets, settings, windows, game);
        buttonsById = new ObjectMap<ButtonId, LabeledActor>();
    }

    private void addToFiveColumnRow(Table table, Actor actor) {
        addCell(table, 5, actor);
    }

    private void addToSixColumnRow(Table table, Actor actor) {
        addCell(table, 6, actor);
    }

    // Starts a new row once the table holds a multiple of the column count.
    private void addCell(Table table, int _columns, Actor actor) {
        Cell cell = table.add(actor);
        // The count already includes the cell just added, so with 5 columns the 5th, 10th and 15th
        // cells end their rows. The count covers every cell in the table, so cells that were added
        // some other way would shift where rows break.
        boolean endRow = table.getCells().size % _columns == 0;
        if (endRow) {
            cell.row();
        }
    }

    /**
     * 18 icons at five per row, giving rows of 5, 5, 5 and 3. It uses only ids that createButtons
     * always creates, so it holds whatever the setting was.
     */
    private Table buildStandardLayout() {
        Table main = new Table();
        // Top-aligns every cell so that icons whose labels differ in height still line up at the
        // top of each row.
        main.defaults().top();

        addToFiveColumnRow(main, buttonsById.get(ButtonId.FRIENDS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.EVENTS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.PET_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.TASK_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.DAILY_REWARD_BUTTON_ID));

        addToFiveColumnRow(main, buttonsById.get(ButtonId.BESTIARY_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.BOSSTIARY_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.PREY_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.GUILDS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.PLAYERS_ONLINE_BUTTON_ID));

        addToFiveColumnRow(main, buttonsById.get(ButtonId.PLAYER_BOOSTS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.CLOTHING_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.MOUNT_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.ACHIEVEMENTS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.CARDS_BUTTON_ID));

        addToFiveColumnRow(main, buttonsById.get(ButtonId.SCREENSHOTS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.REPORTS_BUTTON_ID));
        addToFiveColumnRow(main, buttonsById.get(ButtonId.IGNORED_CHAT_BUTTON_ID));
        return main;
    }

    /**
     * 22 icons at six per row, giving rows of 6, 6, 6 and 4: all 18 standard icons plus STORYLINE,
     * STATUS, QUEST and SPELL. Those four exist only when createButtons ran with the simplified
     * setting, which is the only case where createContent calls this method.
     */
    private Table buildStorylineLayout() {
        Table main = new Table();
        // Same top alignment as the standard layout.
        main.defaults().top();

        addToSixColumnRow(main, buttonsById.get(ButtonId.STORYLINE_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.CLOTHING_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.STATUS_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.TASK_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.QUEST_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.DAILY_REWARD_BUTTON_ID));

        addToSixColumnRow(main, buttonsById.get(ButtonId.FRIENDS_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.PLAYERS_ONLINE_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.SPELL_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.SCREENSHOTS_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.REPORTS_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.ACHIEVEMENTS_BUTTON_ID));

        addToSixColumnRow(main, buttonsById.get(ButtonId.PET_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.IGNORED_CHAT_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.BESTIARY_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.BOSSTIARY_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.PREY_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.EVENTS_BUTTON_ID));

        addToSixColumnRow(main, buttonsById.get(ButtonId.PLAYER_BOOSTS_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.GUILDS_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.MOUNT_BUTTON_ID));
        addToSixColumnRow(main, buttonsById.get(ButtonId.CARDS_BUTTON_ID));

        return main;
    }

    /**
     * Each icon comes from createBigIcon with a skin region name, the target window, its id and
     * true, and is wrapped in a LabeledActor whose caption comes from the Containers bundle. It is
     * then stored under its id, so a later put with the same id would replace the earlier icon.
     */
    private void createButtons() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Containers");
        Skin skin = assets.getSkin();

        // The target windows are built while the content is being built, not when their buttons
        // are pressed, so each window exists as long as this content does.
        DailyRewardScreen dailyRewardScreen = new DailyRewardScreen(screen);
        LabeledActor dailyRewardButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "daily_reward", dailyRewardScreen, ButtonId.DAILY_REWARD_BUTTON_ID, true),
                strings.get("dailyRewards"), skin);
        buttonsById.put(ButtonId.DAILY_REWARD_BUTTON_ID, dailyRewardButton);

        FriendsScreen friendList = new FriendsScreen(screen);
        LabeledActor friendListButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "friend", friendList, ButtonId.FRIENDS_BUTTON_ID, true),
                strings.get("friendList"), skin);
        buttonsById.put(ButtonId.FRIENDS_BUTTON_ID, friendListButton);

        GuildListPanel guild = new GuildListPanel(screen);
        LabeledActor guildButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "guild", guild, ButtonId.GUILDS_BUTTON_ID, true),
                strings.get("guilds"), skin);
        buttonsById.put(ButtonId.GUILDS_BUTTON_ID, guildButton);

        PlayersOnlineWindow playersOnline = new PlayersOnlineWindow(screen);
        LabeledActor playersOnlineButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "players_online", playersOnline, ButtonId.PLAYERS_ONLINE_BUTTON_ID, true),
                strings.get("playersOnline"), skin);
        buttonsById.put(ButtonId.PLAYERS_ONLINE_BUTTON_ID, playersOnlineButton);

        IgnoredListPanel ignoredList = new IgnoredListPanel(screen);
        LabeledActor ignoredListButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "ignored_list", ignoredList, ButtonId.IGNORED_CHAT_BUTTON_ID, true),
                strings.get("ignoredList"), skin);
        buttonsById.put(ButtonId.IGNORED_CHAT_BUTTON_ID, ignoredListButton);

        PlayerBoostsScreen playerBoosts = new PlayerBoostsScreen(screen);
        LabeledActor playerBoostsButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "player_boost", playerBoosts, ButtonId.PLAYER_BOOSTS_BUTTON_ID, true),
                strings.get("playerBoosts"), skin);
        buttonsById.put(ButtonId.PLAYER_BOOSTS_BUTTON_ID, playerBoostsButton);

        PetTab pet = new PetTab(screen);
        LabeledActor petButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "pet", pet, ButtonId.PET_BUTTON_ID, true),
                strings.get("pet"), skin);
        buttonsById.put(ButtonId.PET_BUTTON_ID, petButton);

        // Reports, clothing and storyline are shared instances taken from the window registry
        // rather than new windows.
        ReportsPanel reports = screen.getWindows().getReports();
        LabeledActor reportsButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "report", reports, ButtonId.REPORTS_BUTTON_ID, true),
                strings.get("reports"), skin);
        buttonsById.put(ButtonId.REPORTS_BUTTON_ID, reportsButton);

        ClothingScreen clothingScreen = screen.getWindows().getClothing();
        LabeledActor clothingButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "clothing", clothingScreen, ButtonId.CLOTHING_BUTTON_ID, true),
                strings.get("clothing"), skin);
        buttonsById.put(ButtonId.CLOTHING_BUTTON_ID, clothingButton);

        MountPanel mountPanel = new MountPanel(screen);
        LabeledActor mountButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "mount", mountPanel, ButtonId.MOUNT_BUTTON_ID, true),
                strings.get("mount"), skin);
        buttonsById.put(ButtonId.MOUNT_BUTTON_ID, mountButton);

        MapEventsTab mapEventsTab = new MapEventsTab(screen);
        LabeledActor eventsButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "map_event", mapEventsTab, ButtonId.EVENTS_BUTTON_ID, true),
                strings.get("events"), skin);
        buttonsById.put(ButtonId.EVENTS_BUTTON_ID, eventsButton);

        ScreenshotTab screenshotTab = new ScreenshotTab(screen);
        LabeledActor screenshotButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "screenshot", screenshotTab, ButtonId.SCREENSHOTS_BUTTON_ID, true),
                strings.get("screenshot"), skin);
        buttonsById.put(ButtonId.SCREENSHOTS_BUTTON_ID, screenshotButton);

        CardsScreen cardsScreen = new CardsScreen(screen);
        LabeledActor cardsButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "card", cardsScreen, ButtonId.CARDS_BUTTON_ID, true),
                strings.get("cards"), skin);
        buttonsById.put(ButtonId.CARDS_BUTTON_ID, cardsButton);

        AchievementsWindow achievementsWindow = new AchievementsWindow(screen);
        LabeledActor achievementsButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "achievements", achievementsWindow, ButtonId.ACHIEVEMENTS_BUTTON_ID, true),
                strings.get("achievements"), skin);
        buttonsById.put(ButtonId.ACHIEVEMENTS_BUTTON_ID, achievementsButton);

        MonsterBestiaryScreen bestiaryScreen = new MonsterBestiaryScreen(screen);
        LabeledActor bestiaryButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "bestiary", bestiaryScreen, ButtonId.BESTIARY_BUTTON_ID, true),
                strings.get("bestiary"), skin);
        buttonsById.put(ButtonId.BESTIARY_BUTTON_ID, bestiaryButton);

        BestiaryScreen bosstiaryScreen = new BestiaryScreen(screen);
        LabeledActor bosstiaryButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "bosstiary", bosstiaryScreen, ButtonId.BOSSTIARY_BUTTON_ID, true),
                strings.get("bosstiary"), skin);
        buttonsById.put(ButtonId.BOSSTIARY_BUTTON_ID, bosstiaryButton);

        PreyWindow preyPanel = new PreyWindow(screen);
        LabeledActor preyButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "prey", preyPanel, ButtonId.PREY_BUTTON_ID, true),
                strings.get("prey"), skin);
        buttonsById.put(ButtonId.PREY_BUTTON_ID, preyButton);

        TaskPanel taskPanel = new TaskPanel(screen);
        LabeledActor taskButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                "task", taskPanel, ButtonId.TASK_BUTTON_ID, true),
                strings.get("task"), skin);
        buttonsById.put(ButtonId.TASK_BUTTON_ID, taskButton);

        // The simplified panel also hosts buttons normally shown elsewhere.
        if (settings.isSimplifiedAccessPanel()) {
            // StatusScreen is the only target here that also receives the parent TimeTracker.
            StatusScreen statusScreen = new StatusScreen(screen, parentScreen);
            LabeledActor statusButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                    "status", statusScreen, ButtonId.STATUS_BUTTON_ID, true),
                    strings.get("status"), skin);
            buttonsById.put(ButtonId.STATUS_BUTTON_ID, statusButton);

            SpellTab spellPanel = new SpellTab(screen);
            LabeledActor spellButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                    "spell", spellPanel, ButtonId.SPELL_BUTTON_ID, true),
                    strings.get("spell"), skin);
            buttonsById.put(ButtonId.SPELL_BUTTON_ID, spellButton);

            QuestScreen questScreen = new QuestScreen(screen);
            LabeledActor questButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                    "quest", questScreen, ButtonId.QUEST_BUTTON_ID, true),
                    strings.get("quest"), skin);
            buttonsById.put(ButtonId.QUEST_BUTTON_ID, questButton);

            StorylinePanel storylinePanel = screen.getWindows().getStoryline();
            LabeledActor storylineButton = new LabeledActor(buttonPanelFactory.createBigIcon(
                    "storyline", storylinePanel, ButtonId.STORYLINE_BUTTON_ID, true),
                    strings.get("storyline"), skin);
            buttonsById.put(ButtonId.STORYLINE_BUTTON_ID, storylineButton);
        }
    }

    @Override
    protected Actor createContent() {
        // Buttons have to be created first, because both layout methods only look icons up in
        // buttonsById.
        createButtons();

        // The setting is read again here, right after createButtons, so the chosen layout matches
        // the set of icons that was just built.
        if (settings.isSimplifiedAccessPanel()) {
            return buildStorylineLayout();
        }
        return buildStandardLayout();
    }

    @Override
    protected String getKey() {
        return "containers";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "Containers").get("title");
    }

    @Override
    public boolean hasNotification() {
        // refreshAll is called on every query rather than caching a result, and its return value
        // is passed back unchanged.
        return buttonPanelFactory.refreshAll();
    }

    @Override
    public Image getIcon() {
        // Skin region icon_containers.
        return new Image(assets.getSkin().getRegion("icon_containers"));
    }
}
