/*
 * Shows the account's characters sorted by level, lets the player pick one and sends that choice
 * to whichever screen fits it, while a side column shows account and coin details.
 * buildCharacterPanel creates the widgets and wires the listeners. Each selection change goes
 * through updateActionButton, which puts a single action button into actionContainer and saves the
 * chosen name so restoreSelection can pick it again when the screen is shown. Handlers map the
 * sorted list position back to the session's unsorted list before storing it. On every frame,
 * render checks a one-shot delayed coin update and rebuilds the coin panel only when the coin
 * count changes; leaving the screen disables the coin updater first.
 */
package app.screens;

import advertising.AdManager;
import app.analytics.Analytics;
import app.assets.Assets;
import app.client.FeatureFlags;
import app.client.GameSettings;
import app.data.GameData;
import app.core.AccountInfoPanels;
import app.core.CharacterRow;
import app.core.CoinUpdater;
import app.core.SocialButtons;
import app.core.StartupDialogs;
import app.stages.StageConfig;
import app.net.ActionQueue;
import app.net.ApiClient;
import app.net.RequestQueue;
import app.proto.CaptchaProto;
import app.protocol.GameRequests;
import app.proto.ClientMessage;
import app.proto.PaymentTypeInfo;
import app.sync.ClientInfoProvider;
import app.ui.BracketedLabelLayout;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.EnergyFixButton;
import app.ui3.RegionImage;
import app.ui3.Separator;
import app.util.ArrayConverter;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.config.ClientVersion;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;
import ui.details.CharacterDetails;
import ui.details.DetailsRefreshKt;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.ByteString;

import java.util.concurrent.TimeUnit;

public class CharacterListScreen extends BaseAccountScreen {
    /**
     * Entries follow getSortedCharacters order, so its selected index is a position in the sorted
     * array, not in the session's character list.
     */
    private SelectableList<PaymentTypeInfo.CharacterInfo> characterList;
    private ScrollPanel characterListView;
    /**
     * Holds one of the four action buttons at a time, chosen by updateActionButton.
     */
    private Container<Actor> actionContainer;
    private ActionButton changeNameButton;
    private ActionButton rejoinButton;
    private ActionButton marketButton;
    private ActionButton globalWarButton;
    /**
     * Holds the account info table, which updateCoinsPanel replaces whenever the coin count
     * changes.
     */
    private Container<Actor> rightPanel;
    private final ApiClient apiClient;
    private final app.session.AccountSession gameData;
    private final RequestQueue requestQueue;
    private final GameSettings settings;
    private final app.platform.ApiClient serverApi;
    private final Analytics analytics;
    private final GameData gameContext;
    private final AdManager adManager;
    private final Clock clock;
    private final CoinUpdater coinUpdater;
    /**
     * Coin count last used to build the right panel. It starts at -1 so the first updateCoinsPanel
     * call builds the table.
     */
    private long lastSyncTime;
    /**
     * Clock time in milliseconds from which refreshSession may ask for a coin update. It is set to
     * Long.MAX_VALUE after that one request, so later frames skip the request.
     */
    private long nextCheckTime;

    /**
     * Uses a real Clock; the package-private constructor takes a Clock so time can be supplied
     * from outside.
     */
    public CharacterListScreen(Assets assets, StageConfig nav, app.screens.ScreenContext data) {
        this(assets, nav, data, new Clock());
    }

    private Table buildCharacterPanel() {
        LocalizedStrings l = new LocalizedStrings(assets, "Characters");
        Skin i = assets.getSkin();
        Label titleLabel = new Label(l.get("characters"), i);
        // Item text is empty for every character; each row's content comes from the widgets built
        // by CharacterRow and passed to setIcons.
        characterList = new SelectableList<PaymentTypeInfo.CharacterInfo>(i) {
            @Override
            public String toString(PaymentTypeInfo.CharacterInfo characterInfo) {
                return "";
            }
        };
        characterList.setName("characterList");
        // Row widgets are built in the same sorted order as the items, so icon i belongs to
        // character i.
        final Array<PaymentTypeInfo.CharacterInfo> characters = getSortedCharacters();
        final Array<WidgetGroup> actors = new Array<>();
        for (PaymentTypeInfo.CharacterInfo character : characters) {
            final WidgetGroup actor = CharacterRow.buildCharacterRow(character, assets);
            actors.add(actor);
        }
        characterList.setIcons(actors);
        characterList.setItems(characters);
        characterListView = new ScrollPanel(characterList, i);
        actionContainer = new Container<>();
        rejoinButton = ButtonFactory.makeBigButton(l.get("rejoin"), i);
        rejoinButton.setName("rejoinButton");
        changeNameButton = ButtonFactory.makeBigButton(l.get("changeName"), i);
        changeNameButton.setName("changeNameButton");
        marketButton = ButtonFactory.makeBigButton(l.get("market"), i);
        marketButton.setName("marketButton");
        globalWarButton = ButtonFactory.makeBigButton(l.get("globalWar"), i);
        globalWarButton.setName("globalWarButton");
        Label rightTitle = new Label(l.get("account"), i, "small");
        Actor moreButton = ButtonFactory.makeBigSecondaryButton(l.get("more"), i);
        moreButton.setName("moreButton");
        Actor completeRegistrationButton = ButtonFactory.makeBigSensitiveButton(l.get("completeRegistration"), i);
        completeRegistrationButton.setName("completeRegistrationButton");
        // In the simplified game, the account column offers completing registration instead of the
        // More menu and leaves out the social footer.
        final boolean simplifiedGame = settings.isSimplifiedGame();
        final Actor rightActor = simplifiedGame
                ? completeRegistrationButton
                : moreButton;
        rightPanel = new Container<>();
        // Must run after rightPanel exists, because it sets the panel's actor. With lastSyncTime
        // still at -1, it builds the table here.
        updateCoinsPanel();
        Table panel = new Table();
        panel.add(titleLabel).row();
        panel.add(characterListView).prefWidth(453).prefHeight(340).growY().row();
        panel.add(actionContainer).padTop(4).row();
        Table rightGroup = new Table();
        rightGroup.add(rightTitle).row();
        rightGroup.add(rightPanel).growX().row();
        rightGroup.add(rightActor).padTop(4).row();
        if (!simplifiedGame) {
            rightGroup.add(new Separator(i)).growX().pad(5).row();
            final Actor socialGroup = createFooter(l);
            rightGroup.add(socialGroup).padTop(4).row();
        }
        Table group = new Table();
        group.add(panel).top().growY();
        group.add(new Separator(i)).growY().pad(10);
        group.add(rightGroup).top();
        // Details read the current selection lazily through characterList::getSelected, and the
        // default action from DetailsRefreshKt listens on the list.
        CharacterDetails details = new CharacterDetails(assets, settings, characterList::getSelected);
        characterList.addListener(DetailsRefreshKt.createDefaultAction(details));
        // Every selection change picks the action button again and saves the chosen name.
        characterList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateActionButton();
            }
        });
        rejoinButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onRejoin();
            }
        });
        changeNameButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openChangeName();
            }
        });
        marketButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openMarket();
            }
        });
        globalWarButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                playCharacter();
            }
        });
        moreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(AccountActionsPanel.class);
            }
        });
        completeRegistrationButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CompleteRegistrationScreen.class);
            }
        });
        return group;
    }

    private void openChangeName() {
        // Stores the selected character's index in the session's unsorted list before the rename
        // screen opens.
        gameData.setSelectedIndex(getSelectedIndex());
        setNextScreen(ChangeNameScreen.class);
    }

    // Orders characters by descending level
    private int compareCharacters(PaymentTypeInfo.CharacterInfo a, PaymentTypeInfo.CharacterInfo b) {

        // The difference is held as a long and clamped to -1, 0 or +1. For example, a at level 5
        // and b at level 8 gives 3, so +1 places a after b.
        final long levelDiff = b.getLevel() - a.getLevel();
        final int order;
        if (levelDiff < 0) {
            order = -1;
        } else if (levelDiff == 0) {
            order = 0;
        } else {
            order = +1;
        }
        return order;
    }

    /**
     * Builds a small duration label followed by an image made from the skin's default_premium
     * regions.
     */
    private Table createDurationRow(String duration) {
        Skin i = assets.getSkin();
        Table table = new Table();
        Label durationLabel = new Label(duration, i, "small");
        table.add(durationLabel).padRight(2);
        RegionImage premiumIcon = new RegionImage(i.getRegions("default_premium"));
        table.add(premiumIcon);
        return table;
    }

    private Actor createSocialLinksRow(LocalizedStrings l) {
        Skin i = assets.getSkin();
        final Label label = new Label(l.get("socialLinks"), i, "small");
        final Actor discordIcon = new Image(i.getRegion("discord"));
        discordIcon.setName("discordImage");
        // A linked service shows its icon at full opacity; an unlinked one shows it at 0.4 alpha.
        discordIcon.getColor().a = gameData.isDiscordLinked() ? 1.0f : 0.4f;
        final Actor twitchIcon = new Image(i.getRegion("twitch"));
        twitchIcon.setName("twitchImage");
        twitchIcon.getColor().a = gameData.isTwitchLinked() ? 1.0f : 0.4f;
        final Table row = new Table();
        row.add(label);
        // The empty growing cell pushes both icons to the right edge of the row.
        row.add().growX();
        row.add(discordIcon);
        row.add(twitchIcon);
        return row;
    }

    private PaymentTypeInfo.CharacterInfo getSelectedCharacter() {
        // Sorts the characters again on each call and indexes by the list's selection, which
        // relies on the list having been filled in the same order.
        final Array<PaymentTypeInfo.CharacterInfo> characters = getSortedCharacters();
        return characters.get(characterList.getSelectedIndex());
    }

    private int getSelectedIndex() {
        // Maps the sorted position back to the session list with indexOf. For example, session [A
        // level 3, B level 7] sorts to [B, A], so selecting row 0 returns 1.
        return gameData.getCharacters().indexOf(getSelectedCharacter());
    }

    /**
     * Return the footer widget
     */
    private Actor createFooter(LocalizedStrings l) {
        Skin i = assets.getSkin();
        final SocialButtons socialButtons = new SocialButtons(assets, analytics);
        final ChainedHorizontalGroup group = socialButtons.createLivesButtonsGroup();
        Table referralsRow = createDurationRow("+7d");
        Label referralsTitle = new Label(l.get("referrals"), i, "small");
        EnergyFixButton refferalsButton = new EnergyFixButton(i);
        refferalsButton.setName("referralsButton");
        // The +7d duration row and the title are handed to layoutRow with the button; the returned
        // table itself adds only the button.
        BracketedLabelLayout.layoutRow(referralsRow, referralsTitle, refferalsButton, i);
        Table followUsRow = createDurationRow("+24h");
        Label followUsTitle = new Label(l.get("followUs"), i, "small");
        EnergyFixButton followUsButton = new EnergyFixButton(i);
        followUsButton.setName("followUsButton");
        BracketedLabelLayout.layoutRow(followUsRow, followUsTitle, followUsButton, i);
        followUsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(FollowSocialMediaScreen.class);
            }
        });
        refferalsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(ReferralsScreen.class);
            }
        });
        // Referrals are offered only when the session type is 9 or 10.
        final boolean showRefferals = (gameData.getType() == 9) || (gameData.getType() == 10);
        final Table table = new Table();
        table.add(new Label(l.get("social"), i, "small")).row();
        table.add(createSocialLinksRow(l)).growX().row();
        if (showRefferals) {
            table.add(refferalsButton).padTop(4).row();
        }
        table.add(followUsButton).padTop(4).row();
        // The lives buttons from SocialButtons end the footer.
        table.add(group).row();
        return table;
    }

    private Array<PaymentTypeInfo.CharacterInfo> getSortedCharacters() {
        final Array<PaymentTypeInfo.CharacterInfo> characters = ArrayConverter.toArray(gameData.getCharacters());
        // Highest level first, via compareCharacters; list filling, selection lookup and restore
        // all sort the same way so their indexes agree.
        characters.sort((a, b) -> compareCharacters(a, b));
        return characters;
    }

    private void playCharacter() {
        PaymentTypeInfo.CharacterInfo selectedCharacter = getSelectedCharacter();
        // Clears this character's must-leave-global-war flag, the same flag that made
        // updateActionButton show this button, before moving to the global war screen.
        settings.setPlayerMustLeaveGlobalWar(selectedCharacter.getName(), false);
        gameData.setSelectedIndex(getSelectedIndex());
        setNextScreen(app.screens.GlobalWarScreen.class);
    }

    /**
     * Handle rejoin button
     */
    private void onRejoin() {
        final PaymentTypeInfo.CharacterInfo character = getSelectedCharacter();
        // A staff account role enables the choice between server and rejoin for moderator
        // characters.
        final boolean supportsCustomWorlds = FeatureFlags.isStaffRole(gameData.getRole());
        // A server id of 0 means a server must be picked first. Moderator characters on staff
        // accounts get a dialog with both choices, and all others join directly.
        if (character.getServerId() == 0) {
            onSelectServer();
        } else if ((character.getRole() == PaymentTypeInfo.CharacterInfo.Role.MODERATOR)
                && supportsCustomWorlds) {
            showServerOrRejoinDialog();
        } else {
            joinCharacter();
        }
    }

    /**
     * Requests a coin update once, after the initial delay has passed
     */
    private void refreshSession() {
        // Called every frame from render; it does nothing until five seconds after construction.
        if (clock.now() < nextCheckTime) {
            return;
        }
        // Raised to the maximum before the request, so the update is asked for only once.
        nextCheckTime = Long.MAX_VALUE;
        coinUpdater.requestUpdate();
    }

    /**
     * Join the selected character
     */
    private void joinCharacter() {
        final PaymentTypeInfo.CharacterInfo character = getSelectedCharacter();
        // Opens a connection to the character's host and port and installs it as the queue's
        // current connection; the next steps read it back through getConnection.
        requestQueue.setConnection(
                requestQueue.connect(character.getHost(),
                        character.getPort(),
                        settings.isOptimizedGameConnection()));

        final ClientVersion version = assets.get("version", ClientVersion.class);
        final ClientInfoProvider clientInfoProvider = new ClientInfoProvider(version, serverApi, settings::getRequiredId);
        final ActionQueue actions = requestQueue.getConnection();
        // The client info provider is attached before the first message goes out on this
        // connection.
        actions.setClientInfoProvider(clientInfoProvider);
        gameData.setCurrentName(character.getName());
        // The login key is encrypted with the codec of the connection just opened, so this step
        // follows the connect call.
        final byte[] encryptedKey = actions.getSecurity().getCodec().encrypt(gameData.getLoginKey().toByteArray());
        // Sends a connect request carrying the encrypted token and the character name, then moves
        // to the world login screen without waiting for a reply.
        actions.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                                .setConnectRequest(GameRequests.ConnectRequest.newBuilder()
                                        .setToken(ByteString.copyFrom(encryptedKey))
                                        .setCharacterName(character.getName())))
                        .build());
        setNextScreen(WorldLoginScreen.class);
    }

    private void restoreSelection() {
        final String lastName = settings.getLastSelectedPlayer();
        Array<PaymentTypeInfo.CharacterInfo> characters = getSortedCharacters();
        // Selects the character whose name matches the saved one. If several match, the last one
        // in sorted order wins; with no match, the list keeps its current selection.
        for (PaymentTypeInfo.CharacterInfo character : characters) {
            if (character.getName().equals(lastName)) {
                characterList.setSelected(character);
            }
        }
        // Scrolling and the button refresh run even when no name matched.
        characterListView.scrollToSelected();
        updateActionButton();
    }

    private void onSelectServer() {
        // Stores the session-list index of the selected character before the server list opens.
        gameData.setSelectedIndex(getSelectedIndex());
        this.setNextScreen(app.screens.ServerListScreen.class);
    }

    private void showServerOrRejoinDialog() {
        final Skin i = assets.getSkin();
        final LocalizedStrings l = new LocalizedStrings(assets, "SelectServerOrRejoin");
        final AppDialog dialog = new AppDialog(l.get("title"), i);
        dialog.setName("selectServerOrRejoinDialog");
        final Table content = dialog.getContentTable();
        final Actor joinButton = ButtonFactory.makeBigButton(l.get("join"), i);
        joinButton.setName("joinButton");
        final Actor selectServerButton = ButtonFactory.makeBigButton(l.get("selectServer"), i);
        selectServerButton.setName("selectServerButton");
        content.add(joinButton).row();
        content.add(selectServerButton).padTop(4).row();
        joinButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                joinCharacter();
            }
        });
        selectServerButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onSelectServer();
            }
        });
        // Both buttons call the same handlers as the direct paths in onRejoin; the dialog appears
        // on the background stage.
        dialog.show(backgroundStage);
    }

    private void openMarket() {
        // Market state is cleared before the character name is set, then the market details screen
        // opens.
        gameData.getMarket().clear();
        gameData.getMarket().setCharacterName(getSelectedCharacter().getName());
        setNextScreen(CharacterMarketDetailsScreen.class);
    }

    private void startLoginFlow() {
        // Passes this::setNextScreen, so screen changes made by the dialogs go through this
        // class's override and disable the coin updater.
        new StartupDialogs(this::setNextScreen, assets, gameData, apiClient, settings, getBackgroundStage(), gameContext, analytics, adManager)
                .showStartupDialogs();
    }

    private void updateCoinsPanel() {
        // Rebuilds only when the coin count differs from the last one shown. For example, with 120
        // shown and 150 in the wallet, the table is rebuilt and 150 is stored.
        long currentSyncTime = gameData.getWallet().getCoins();
        if (currentSyncTime != lastSyncTime) {
            lastSyncTime = currentSyncTime;
            rightPanel.setActor(AccountInfoPanels.createEmailInfoTable(gameData, assets, settings, clock));
        }
    }

    private void updateActionButton() {
        final PaymentTypeInfo.CharacterInfo character = getSelectedCharacter();
        // The name is saved on every selection change, so restoreSelection can pick it again next
        // time.
        settings.setLastSelectedPlayer(character.getName());
        // Priority order is rename pending, then on market, then must leave global war, and rejoin
        // otherwise.
        if (character.getRenamePending()) {
            actionContainer.setActor(changeNameButton);
        } else if (character.getOnMarket()) {
            actionContainer.setActor(marketButton);
        } else if (settings.isPlayerMustLeaveGlobalWar(character.getName())) {
            actionContainer.setActor(globalWarButton);
        } else {
            actionContainer.setActor(rejoinButton);
        }
    }

    @Override
    String getTitle() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "Characters");
        return strings.get("title");
    }

    @Override
    public void setNextScreen(Class<? extends BaseScreen> screen) {
        // Disables the coin updater before handing over, so it is switched off for every screen
        // change requested from here.
        coinUpdater.setDisabled(true);
        super.setNextScreen(screen);
    }

    @Override
    public void render() {
        super.render();
        // After base rendering, each frame runs the one-shot coin request check and then the coin
        // panel check.
        refreshSession();
        updateCoinsPanel();
    }

    @Override
    void onShown() {
        // Selection is restored before the startup dialogs appear, so the action button already
        // matches the saved character.
        restoreSelection();
        startLoginFlow();
    }

    @Override
    void fillContent(Table top) {
        top.add(buildCharacterPanel());
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return LoginScreen.class;
    }

    @Override
    Image createIcon() {
        // This screen has no icon.
        return null;
    }

    CharacterListScreen(Assets assets, StageConfig nav, app.screens.ScreenContext data, Clock clock) {
        super(assets, nav, data);
        apiClient = data.getInput().getConnection();
        gameData = data.getStore().get();
        requestQueue = data.getAudio();
        settings = data.getRenderer();
        serverApi = data.getSettings().getApiClient();
        analytics = data.getSettings().getAnalytics();
        gameContext = data.getNetwork().get();
        adManager = data.getSettings().getAdManager();
        this.clock = clock;
        // The coin updater shares the API client, session, error tracker and background stage with
        // this screen.
        coinUpdater = new CoinUpdater(apiClient, gameData, errorTracker, assets, getBackgroundStage());
        lastSyncTime = -1;
        // The first coin update may be requested five seconds after construction.
        nextCheckTime = clock.now() + TimeUnit.SECONDS.toMillis(5);
    }
}
