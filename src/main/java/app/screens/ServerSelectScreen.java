/*
 * Drives a server-picking flow inside one dialog panel whose content table is rebuilt at each
 * step. Once loading allows, the screen sends a world-list request and waits on the StateTracker,
 * which render polls for errors. A successful reply is filtered by isListed, grouped into regions,
 * passed through LatencySorter.refresh and shown as a region list. Picking a region narrows the
 * worlds to that region and sorts them by player count, asking for a PvP type first when the
 * region mixes both kinds. The chosen world goes through a confirmation before the subclass's
 * joinServer runs; subclasses also supply styling, labels and the listing and joining rules.
 */
package app.screens;

import app.core.LatencySorter;
import app.core.PremiumUtil;
import app.core.StateTracker;

import app.net.ApiClient;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;
import app.widgets.SelectableList;

import app.data.WorldData;

import events.MapEventData.MapEventCatalog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.ByteString;

import app.proto.ClientMessage;
import app.proto.ServerMessage.Response;
import app.proto.ServerMessage.ListWorldsRequest;
import app.proto.ServerMessage.WorldsResponse;
import app.proto.ServerMessage.WorldsResponse.WorldInfo;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.MarketItem;

import app.timing.FrameClock;
import app.ui.CharacterPortrait;

import app.stages.StageConfig;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.widgets.SelectableList;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Base class for screens to select a server.
 */
public abstract class ServerSelectScreen extends BaseScreen {

  /**
   * A single dialog is reused by every step; each step clears its content table and fills it
   * again.
   */
  protected AppDialog panel;
  protected final ApiClient connection;
  protected final app.session.AccountSession account;
  private final GameSettings hotkeys;
  private final FrameClock accountState;
  private final LatencySorter worldSource;
  private final app.util.Clock config;
  /**
   * Built on the same connection that requests are sent on; it dispatches replies to watchers and
   * hands errors back through poll.
   */
  protected final StateTracker requestQueue;

  ServerSelectScreen(app.assets.Assets assets, StageConfig screenManager,
                     ScreenContext context, LatencySorter worldSource,
                     app.util.Clock config) {
    super(assets, screenManager);

    this.connection = context.getInput().getConnection();
    this.account = context.getStore().get();
    this.hotkeys = context.getRenderer();
    this.accountState = context.getClock();
    this.worldSource = worldSource;
    this.config = config;
    requestQueue = new StateTracker(connection);
  }

  /** Returns a negative result if the first world should be sorted first, zero
   * if the worlds should be sorted at the same level. */
  private int compareByPlayers(WorldInfo first, WorldInfo second) {
    // Sorts ascending by players: comparing 10 with 40 gives -30, so the emptier world is listed
    // first.
    return first.getPlayers() - second.getPlayers();
  }

  private void showServerList(Array<WorldInfo> servers) {
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");

    Skin skin = assets.getSkin();
    Array<String> serverNames = new Array<>();
    // serverNames follows the order of servers, so a list index selects the matching WorldInfo in
    // the join and change handlers.
    for (WorldInfo server : servers) {
      serverNames.add(server.getName());
    }
    SelectableList<String> serverList = new SelectableList<>(skin);
    serverList.setName("serverList");
    serverList.setItems(serverNames);
    // The subclass widgets become the list icons, one per server in the same order.
    serverList.setIcons(createExtraWidgets(servers));
    Label serverNameLabel = new Label("", skin, "small");
    serverNameLabel.setName("serverNameLabel");
    Label pvpLabel = new Label("", skin, "small");
    pvpLabel.setName("pvpLabel");
    Label playersLabel = new Label("", skin, "small");
    playersLabel.setName("playersOnlineLabel");
    Label peakLabel = new Label("", skin, "small");
    peakLabel.setName("playersPeak24HoursLabel");
    ActionButton joinButton = ButtonFactory.makeBigButton(getJoinLabel(), skin);
    joinButton.setName("joinButton");
    Actor backButton = ButtonFactory.makeBigSecondaryButton(
        strings.get("back"), skin);
    backButton.setName("backButton");

    ScrollPanel scrollPanel = new ScrollPanel(serverList, skin);
    Table spacer = new Table();
    Table infoTable = new Table();

    infoTable.defaults().growX();
    infoTable.add(labelRow(new Label(strings.get("server"), skin, "small"),
                           serverNameLabel)).row();
    infoTable.add(labelRow(new Label(strings.get("environment"), skin, "small"),
                           pvpLabel)).row();
    infoTable.add(labelRow(new Label(strings.get("players"), skin, "small"),
                           playersLabel)).row();
    infoTable.add(
        labelRow(new Label(strings.get("players24HoursPeak"), skin, "small"),
                 peakLabel)).row();
    infoTable.add(spacer).row();

    Table panelTable = panel.getUpdatedContentTable();
    panelTable.clearChildren();
    panelTable.add(new Label(strings.get("servers"), skin)).row();
    panelTable.add(scrollPanel).prefWidth(302).height(150).row();
    panelTable.add(infoTable).expandX().fillX().padLeft(2).padRight(2)
        .row();
    panelTable.add(joinButton).padTop(4).row();
    panelTable.add(backButton).padTop(4).row();

    joinButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // Looks up the world by the list's index, which is why the name list and servers must stay
        // aligned.
        confirmJoin(servers.get(serverList.getSelectedIndex()));
      }
    });
    backButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        setNextScreen(CharacterListScreen.class);
      }
    });
    serverList.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        updateServerInfo(servers, serverList, serverNameLabel, pvpLabel,
                         playersLabel, peakLabel, spacer, joinButton);
      }
    });
    // Fills the labels and join button once for the initial selection, since the change listener
    // only fires on later changes.
    updateServerInfo(servers, serverList, serverNameLabel, pvpLabel,
                     playersLabel, peakLabel, spacer, joinButton);
  }

  private String pvpDescriptionKey(int selectedIndex) {
    // Index 0 means optional PvP and any other index means open PvP, matching the order of the
    // entries built in showPvpChoice.
    return (selectedIndex == 0 ) ? "optionalPvpDescription"
        : "openPvpDescription";
  }

  private Table labelRow(Label label, Label secondLabel) {
    Table table = new Table();
    // The expanding left cell pushes the value label to the right edge.
    table.add(label).left().expandX();
    table.add(secondLabel).right();
    return table;
  }

  private int capacity() {
    MapEventCatalog catalog = loadCatalog();
    boolean premium = PremiumUtil.isPremiumActive(account, config);
    // Base capacity plus the premium extra, only while premium is active; with 100 and 20, a
    // premium account sees 120.
    return catalog.getCapacity() +
           (premium ? catalog.getPremiumCapacity() : 0);
  }

  private Array<WorldInfo> filterByPvp(Array<WorldInfo> servers,
                                       boolean forPvp) {
    // Keeps the input order, so a list sorted by players stays sorted.
    Array<WorldInfo> filtered = new Array<>();
    for (WorldInfo server : servers) {
      if (server.getPvp() == forPvp) {
        filtered.add(server);
      }
    }
    return filtered;
  }

  private MapEventCatalog loadCatalog() {
    return assets.get("data/worlds.data", WorldData.class).get(1);
  }

  private void onWorldsListed(WorldsResponse response) {
    // Any status other than SUCCESSFUL shows a generic error with a way back to the character
    // list.
    if (response.getStatus() == WorldsResponse.Status.SUCCESSFUL) {
      showServersFromList(response.getWorldsList());
      return;
    }
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    Skin skin = assets.getSkin();
    Label errorLabel = new Label(
        strings.get("unknownError"), skin, "small");
    errorLabel.setName("listWorldsErrorLabel");
    ActionButton backButton = ButtonFactory.makeBigButton(
        strings.get("back"), skin);
    backButton.setName("backButton");
    Table panelTable = panel.getUpdatedContentTable();
    panelTable.clearChildren();
    panelTable.add(ActorTint.tintWine(errorLabel)).row();
    panelTable.add(backButton).padTop(4).row();

    backButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        setNextScreen(CharacterListScreen.class);
      }
    });
  }

  private boolean hasMixedPvp(Array<WorldInfo> servers) {
    boolean hasPvp = false;
    boolean hasNonPvp = false;
    for (WorldInfo server : servers) {
      // An empty array leaves both flags false, so it never counts as mixed; when the result is
      // true, both filterByPvp results are non-empty.
      hasPvp |= server.getPvp();
      hasNonPvp |= !server.getPvp();
    }
    return hasPvp && hasNonPvp;
  }

  private void onJoin(WorldInfo server) {
    joinServer(server);
  }

  private void onRegionsSelected(Array servers, Array regions) {
    showRegionChoice(servers, regions);
  }

  private void showServers() {
    Table table;
    // Before show the panel has no stage, so the plain content table is used; after that,
    // getUpdatedContentTable is used.
    if (panel.getStage() == null) {
      // Not shown on screen yet.
      table = panel.getContentTable();
    } else {
      table = panel.getUpdatedContentTable();
    }
    table.clearChildren();

    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    // This placeholder stays until the LIST_WORLDS reply replaces the table.
    table.add(new Label(strings.get("pleaseWait"), assets.getSkin(), "small"));
    // The request token is the account's login key, encrypted with the connection's codec.
    byte[] data = connection.getSecurity().getCodec()
        .encrypt(account.getLoginKey().toByteArray());
    ListWorldsRequest request = ListWorldsRequest.newBuilder()
        .setToken(ByteString.copyFrom(data))
        .setMode(1)
        .build();
    connection.send(ClientMessage.newBuilder().setListWorlds(request).build());
    // The watcher reacts to the LIST_WORLDS response type and forwards its worlds payload.
    requestQueue.addWatcher(new StateTracker.Watcher(Response.Type.LIST_WORLDS) {
      @Override
      protected void onChange(Response response) {
        onWorldsListed(response.getWorldsResponse());
      }
    });
  }

  private void confirmJoin(WorldInfo server) {
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    // Joining happens only from the confirmation callback.
    ConfirmDialogs.showConfirmText(backgroundStage, assets, strings.get(
        "joining"), () -> onJoin(server));
  }

  private void showNoServers() {
    Skin skin = assets.getSkin();
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    Label noServersLabel = new Label(
        strings.get("noServers"), skin, "small");
    noServersLabel.setName("noServersLabel");
    ActionButton backButton = ButtonFactory.makeBigButton(
        strings.get("back"), skin);
    backButton.setName("backButton");
    Table panelTable = panel.getUpdatedContentTable();
    panelTable.clearChildren();
    panelTable.add(ActorTint.tintWine(noServersLabel)).row();
    panelTable.add(backButton).padTop(4).row();

    backButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        setNextScreen(CharacterListScreen.class);
      }
    });
  }

  private void showPvpChoice(Array<WorldInfo> servers) {
    Skin skin = assets.getSkin();
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    Array<String> pvpChoices = new Array<>();
    // The order of the choices fixes the meaning of the selected index: 0 is optional PvP and 1 is
    // open PvP.
    pvpChoices.add(strings.get("optionalPvp"));
    pvpChoices.add(strings.get("openPvp"));
    Array<Image> images = new Array<>();
    images.add(new Image(
        assets.get("image/ui/optional_pvp.png", Texture.class)));
    images.add(new Image(
        assets.get("image/ui/open_pvp.png", Texture.class)));
    SelectableList<String> pvpList = new SelectableList<>(skin);
    pvpList.setName("pvpList");
    pvpList.setItems(pvpChoices);
    pvpList.setIcons(images);
    // The description starts with the index-0 text and then follows selection changes through the
    // listener below.
    String descriptionKey = strings.get(pvpDescriptionKey(0));
    Label descriptionLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(
        descriptionKey, skin, "small")));
    Table spacer = new Table();

    spacer.add(descriptionLabel).top().expandY().prefWidth(278);
    Actor continueButton = ButtonFactory.makeBigButton(
        strings.get("continue"), skin);
    continueButton.setName("continueButton");
    Table panelTable = panel.getUpdatedContentTable();
    panelTable.clearChildren();
    panelTable.add(new Label(strings.get("choosePvpType"), skin, "small"))
        .row();
    panelTable.add(new ScrollPanel(pvpList, skin)).prefWidth(302).row();
    panelTable.add(new ScrollPanel(spacer, skin)).prefWidth(302)
        .prefHeight(240).padTop(4).row();
    panelTable.add(continueButton).padTop(4).row();

    pvpList.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        descriptionLabel.setText(
            strings.get(pvpDescriptionKey(pvpList.getSelectedIndex())));
      }
    });

    continueButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // Index 1 keeps only PvP worlds and index 0 keeps only non-PvP ones; hasMixedPvp ensured
        // that both sets have worlds.
        showServerList(filterByPvp(servers, pvpList.getSelectedIndex() == 1));
      }
    });
  }

  private void showRegionChoice(Array<WorldInfo> servers,
                                Array<MarketItem> regions) {
    Array<Image> images = new Array<>();
    // One image is made per region in list order, so the icons line up with the entries.
    for (MarketItem region : regions) {
      images.add(region.toImage(assets));
    }
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    Skin skin = assets.getSkin();
    SelectableList<MarketItem> regionList = new SelectableList<>(skin);
    regionList.setItems(regions);
    regionList.setIcons(images);
    ScrollPanel scrollPanel = new ScrollPanel(regionList, skin);
    Actor continueButton = ButtonFactory.makeBigButton(
        strings.get("continue"), skin);
    continueButton.setName("continueButton");
    Table panelTable = panel.getUpdatedContentTable();
    panelTable.clearChildren();
    panelTable.add(new Label(strings.get("regions"), skin)).row();
    panelTable.add(scrollPanel).prefWidth(302).height(200).row();
    panelTable.add(continueButton).padTop(4).row();

    continueButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        showServersForRegion(regionList.getSelected(), servers);
      }
    });
  }

  private void showServersForRegion(MarketItem region,
                                    Array<WorldInfo> servers) {
    Array<WorldInfo> regionServers = new Array<>();
    for (WorldInfo server : servers) {
      // A world belongs to a region only when the MarketItem.of its name is equal to the one
      // picked. This must agree with the mapping in showRegionsList.
      if (MarketItem.of(server.getName(), assets).equals(region)) {
        regionServers.add(server);
      }
    }
    // Sorted before the PvP split, so both the PvP choice and the direct list show worlds by
    // rising player count.
    regionServers.sort((first, second) -> compareByPlayers(first, second));
    // A mixed region asks for a PvP type first, while a uniform region goes straight to the world
    // list.
    if (hasMixedPvp(regionServers)) {
      showPvpChoice(regionServers);
    } else {
      showServerList(regionServers);
    }
  }

  private void showServersFromList(List<WorldInfo> servers) {
    Array<WorldInfo> filteredServers = new Array<>();
    for (WorldInfo world : servers) {
      // Subclass filter; if no world passes, a no-servers message replaces the rest of the flow.
      if (isListed(world)) {
        filteredServers.add(world);
      }
    }
    if (filteredServers.isEmpty()) {
      showNoServers();
    } else {
      showRegionsList(filteredServers);
    }
  }

  private void showRegionsList(Array<WorldInfo> servers) {
    // The TreeSet drops repeated regions, since many worlds can map to one region, and orders them
    // by MarketItem's ordering.
    Set<MarketItem> regionSet = new TreeSet<>();
    for (WorldInfo server : servers) {
      regionSet.add(MarketItem.of(server.getName(), assets));
    }
    Array<MarketItem> regions = new Array<>();
    for (MarketItem region : regionSet) {
      regions.add(region);
    }
    // The regions are shown in the order of refresh's result; the callback keeps the full listed
    // world array for the later per-region filtering.
    worldSource.refresh(regions, (result) -> this.onRegionsSelected(
        servers, result));
  }

  private void updateServerInfo(Array<WorldInfo> servers,
                                SelectableList<String> serverList,
                                Label serverNameLabel, Label pvpLabel,
                                Label playersLabel, Label peakLabel,
                                Table spacer, ActionButton joinButton) {
    // Runs on every selection change and reads the world at the list's selected index.
    WorldInfo server = servers.get(serverList.getSelectedIndex());
    serverNameLabel.setText(server.getName());
    LocalizedStrings strings = new LocalizedStrings(assets, "Servers");
    pvpLabel.setText(strings.get(server.getPvp() ? "openPvp" : "optionalPvp"));
    // The label is reused across selections, so a non-PvP world resets it to white to undo an
    // earlier tint.
    if (server.getPvp()) {
      ActorTint.tintWine(pvpLabel);
    } else {
      pvpLabel.setColor(Color.WHITE);
    }
    int capacity = capacity();
    int players = server.getPlayers();
    // Join is disabled once players reach capacity or the subclass refuses; 120 players against a
    // capacity of 120 disables it.
    joinButton.setDisabled(players >= capacity ||
                           !isJoinable(server));
    playersLabel.setText(Formatter.format(strings.get("online"),
                                          Formatter.formatNumber(players),
                                          Formatter.formatNumber(capacity)));
    peakLabel.setText(Formatter.formatNumber(server.getPeakPlayers()));
    updateDetails(server, spacer);
  }

  /**
   * Combined with the capacity check to decide whether the join button is enabled.
   */
  protected abstract boolean isJoinable(WorldInfo server);

  protected abstract String getJoinLabel();

  protected abstract String getStyleName();

  /**
   * Must return one widget per server, in the given order, because they become the list icons.
   */
  protected abstract Array<WidgetGroup> createExtraWidgets(Array<WorldInfo> servers);

  /**
   * Fills the spacer table under the info rows for the selected world on each selection change.
   */
  protected abstract void updateDetails(WorldInfo server, Table spacer);

  /**
   * Receives showServers, so the world request is sent only when this method runs the action.
   */
  protected abstract void runOnLoad(Runnable action);

  protected abstract boolean isListed(WorldInfo server);

  @Override
  void initialize() {
    Stack stack = new Stack();
    stack.setFillParent(true);
    // A full-screen portrait stack sits behind the dialog on the background stage.
    stack.add(new CharacterPortrait(assets, hotkeys, accountState));
    backgroundStage.addActor(stack);
    panel = new AppDialog(getStyleName(), assets.getSkin(),
                                   "noStageBackground");

    // Scheduled before show, so if the action runs at once the panel is still off-stage and
    // showServers uses the plain content table.
    runOnLoad(this::showServers);
    panel.show(backgroundStage);
  }

  @Override
  public void render() {
    super.render();
    // Checked every frame; a non-null exception from the request tracker opens an error dialog
    // that leads to EntranceScreen.
    Exception error = requestQueue.poll();
    if (error != null) {
      ConnectionStatusDialogs.showErrorDialog(this, EntranceScreen.class,
                                              assets, error);
    }
  }

  /**
   * Called only after the player confirms the chosen world.
   */
  protected abstract void joinServer(WorldInfo server);
}
