/*
 * A server-selection screen in which every world is listed and joinable, each marked by an image
 * for its PvP mode. No extra details are shown, and loading runs immediately. Joining opens a game
 * connection to the world's host and port and attaches client info. It updates the account from
 * the chosen world, then sends the encrypted login key with the selected character's name and
 * switches to WorldLoginScreen without waiting for a reply.
 */
package app.screens;

import app.core.CharacterActions;
import app.core.LatencySorter;

import app.sync.ClientInfoProvider;

import app.net.ActionQueue;
import app.net.RequestQueue;

import app.platform.ApiClient;

import app.util.Clock;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import com.google.protobuf.ByteString;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.PaymentTypeInfo;
import app.proto.ServerMessage;
import app.protocol.GameRequests;

import app.client.GameSettings;

import app.stages.StageConfig;

import app.assets.Assets;

import app.config.ClientVersion;

public class ServerListScreen extends ServerSelectScreen {
  private final RequestQueue sessionManager;
  private final ApiClient apiClient;
  private final GameSettings userAccount;

  public ServerListScreen(Assets assets, StageConfig screenManager, ScreenContext screenContext) {
    // Builds a LatencySorter from the renderer's language and hands it to the package-private
    // constructor below, which also takes a sorter as an argument.
    this(assets, screenManager, screenContext, new LatencySorter(screenContext.getRenderer().getLanguage()));
  }

  private WidgetGroup createServerWidget(ServerMessage.WorldsResponse.WorldInfo entry) {
    // A true PvP flag picks the open PvP image; any other world gets the optional PvP image.
    String filename = entry.getPvp() ? "open_pvp.png" : "optional_pvp.png";
    Texture texture = assets.get("image/ui/" + filename, Texture.class);
    return new Stack(new Actor[]{new Image(texture)});
  }

  @Override
  protected boolean isJoinable(ServerMessage.WorldsResponse.WorldInfo entry) { return true; }

  @Override
  protected String getJoinLabel() {
    return new LocalizedStrings(assets, "JoinServers").get("join");
  }

  @Override
  protected String getStyleName() {
    return new LocalizedStrings(assets, "JoinServers").get("title");
  }

  @Override
  protected Array<WidgetGroup> createExtraWidgets(Array<ServerMessage.WorldsResponse.WorldInfo> servers) {
    Array<WidgetGroup> result = new Array<>();

    for (ServerMessage.WorldsResponse.WorldInfo entry : servers) {
      result.add(createServerWidget(entry));
    }

    return result;
  }

  @Override
  protected boolean isListed(ServerMessage.WorldsResponse.WorldInfo entry) { return true; }

  @Override
  protected void runOnLoad(Runnable callback) {
    callback.run();
  }

  @Override
  protected void updateDetails(ServerMessage.WorldsResponse.WorldInfo entry, Table details) { }

  @Override
  protected void joinServer(ServerMessage.WorldsResponse.WorldInfo entry) {
    RequestQueue sessionManager = this.sessionManager;
    // The new connection is stored before getConnection below reads it, so the session configured
    // next is this one.
    sessionManager.setConnection(sessionManager.connect(entry.getHost(),
      entry.getPort(),
      userAccount.isOptimizedGameConnection()));

    ClientVersion version = assets.get("version", ClientVersion.class);
    ClientInfoProvider clientInfo = new ClientInfoProvider(version, apiClient, userAccount::getRequiredId);
    ActionQueue session = this.sessionManager.getConnection();
    session.setClientInfoProvider(clientInfo);
    // The account is updated from the world before the selected index is read, so the selection
    // reflects this world.
    CharacterActions.updateFromEntry(account, entry);

    int selectedIndex = account.getSelectedIndex();
    PaymentTypeInfo.CharacterInfo selected = (PaymentTypeInfo.CharacterInfo) account.getCharacters().get(selectedIndex);

    // the credentials are encrypted with the session's cipher before the character is selected
    byte[] encryptionKey = session.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
    // The ConnectRequest is nested in a SettingsUpdate inside an ActionMessage.
    // ByteString.copyFrom copies the encrypted bytes into the message.
    session.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setConnectRequest(GameRequests.ConnectRequest.newBuilder().setToken(ByteString.copyFrom(encryptionKey)).setCharacterName(selected.getName()))).build());
    // The switch happens straight after sending; the server's answer is left to WorldLoginScreen.
    setNextScreen(WorldLoginScreen.class);
  }

  ServerListScreen(Assets assets, StageConfig screenManager, ScreenContext screenContext, LatencySorter latencySorter) {
    super(assets, screenManager, screenContext, latencySorter, new Clock());

    this.sessionManager = screenContext.getAudio();
    this.apiClient = screenContext.getSettings().getApiClient();
    this.userAccount = screenContext.getRenderer();
  }
}
