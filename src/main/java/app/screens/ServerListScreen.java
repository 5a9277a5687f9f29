package app.screens;

import app.core.CharacterActions;
import app.core.LatencySorter;

import app.sync.ClientInfoProvider;

import network.ActionQueue;
import network.RequestQueue;

import api.ApiClient;

import util.Clock;
import util.LocalizedStrings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import com.google.protobuf.ByteString;

import proto.CaptchaProto;
import proto.ClientMessage;
import proto.PaymentTypeInfo;
import proto.ServerMessage;

import client.Account;

import navigation.ScreenManager;

import assets.Assets;

import config.ClientVersion;

/**
 * A server list in which every entry is listed and joinable and there is no details pane. Joining
 * sends a character select and moves on to WorldLoginScreen.
 */
public class ServerListScreen extends ServerSelectScreen {
  private final RequestQueue sessionManager;
  private final ApiClient apiClient;
  private final Account userAccount;

  public ServerListScreen(Assets assets, ScreenManager screenManager, ScreenContext screenContext) {
    // The sorter is built from the account's stored latencies. The package-private constructor
    // below takes a sorter directly.
    this(assets, screenManager, screenContext, new LatencySorter(screenContext.getRenderer().getLatencies()));
  }

  private WidgetGroup createServerWidget(ServerMessage.ServerList.Entry entry) {
    // Open PvP servers get their own icon; every other server gets the optional PvP icon.
    String filename = entry.getOpenPvp() ? "open_pvp.png" : "optional_pvp.png";
    Texture texture = assets.get("image/ui/" + filename, Texture.class);
    return new Stack(new Actor[]{new Image(texture)});
  }

  @Override
  protected boolean isJoinable(ServerMessage.ServerList.Entry entry) { return true; }

  @Override
  protected String getJoinLabel() {
    return new LocalizedStrings(assets, "JoinServers").get("join");
  }

  @Override
  protected String getStyleName() {
    return new LocalizedStrings(assets, "JoinServers").get("title");
  }

  @Override
  protected Array<WidgetGroup> createExtraWidgets(Array<ServerMessage.ServerList.Entry> servers) {
    Array<WidgetGroup> result = new Array<>();

    for (ServerMessage.ServerList.Entry entry : servers) {
      result.add(createServerWidget(entry));
    }

    return result;
  }

  @Override
  protected boolean isListed(ServerMessage.ServerList.Entry entry) { return true; }

  @Override
  protected void runOnLoad(Runnable callback) {
    // There is nothing to load here, so the callback runs at once on the caller's thread.
    callback.run();
  }

  @Override
  protected void updateDetails(ServerMessage.ServerList.Entry entry, Table details) { }

  @Override
  protected void joinServer(ServerMessage.ServerList.Entry entry) {
    RequestQueue sessionManager = this.sessionManager;
    // The session is built from the entry's host and port plus the account's auth token. It is
    // connected before client info is attached to it.
    sessionManager.connect(sessionManager.createSession(entry.getHost(),
      entry.getPort(),
      userAccount.getAuthToken()));

    ClientVersion version = assets.get("version", ClientVersion.class);
    ClientInfoProvider clientInfo = new ClientInfoProvider(version, apiClient, userAccount::getDeviceId);
    ActionQueue session = this.sessionManager.getSession();
    session.setClientInfo(clientInfo);
    CharacterActions.updateFromEntry(account, entry);

    // The selected character is read only after updateFromEntry has applied the entry.
    int selectedIndex = account.getSelectedIndex();
    PaymentTypeInfo.CharacterInfo selected = (PaymentTypeInfo.CharacterInfo) account.getCharacters().get(selectedIndex);

    // the credentials are encrypted with the session's cipher before the character is selected
    byte[] encryptionKey = session.getChannel().getCipher().encrypt(account.getCredentials().getBytes());
    // The message nests CharacterSelect inside SettingsUpdate inside an ActionMessage. The screen
    // moves on without waiting for a reply.
    session.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setCharacterSelect(CaptchaProto.CharacterSelect.newBuilder().setEncryptedToken(ByteString.copyFrom(encryptionKey)).setName(selected.getName()))).build());
    setNextScreen(WorldLoginScreen.class);
  }

  ServerListScreen(Assets assets, ScreenManager screenManager, ScreenContext screenContext, LatencySorter latencySorter) {
    super(assets, screenManager, screenContext, latencySorter, new Clock());

    this.sessionManager = screenContext.getAudio();
    this.apiClient = screenContext.getSettings().getApiClient();
    this.userAccount = screenContext.getRenderer();
  }
}
