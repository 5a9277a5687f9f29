/*
 * A connecting screen that reads server messages from a request queue's connection. A snapshot
 * payload enters the world for the current character and opens GameScreen. Notice codes lead to
 * logout, reconnection, a multi-client screen, a global-war notice or a status dialog.
 * Reconnecting opens a new channel to the same host and port and resends a connect request.
 */
package app.screens;

import app.session.AccountSession;
import app.client.GameSettings;
import app.config.ClientVersion;
import app.stages.StageConfig;
import app.net.ActionQueue;
import app.net.RequestQueue;
import app.platform.ApiClient;
import app.proto.ServerProto;
import app.protocol.GameRequests.ConnectRequest;
import app.proto.ServerProto.Notice;
import app.proto.ServerProto.Payload;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage;
import app.assets.Assets;
import app.sync.ClientInfoProvider;
import app.ui.ScreenLayout;
import app.world.GameContextHolder;

import com.google.protobuf.ByteString;

public class WorldLoginScreen extends ConnectingScreen {
    private final RequestQueue session;
    private final GameContextHolder connectionInfo;
    private final AccountSession account3;
    private final ApiClient dataStore;
    private final GameSettings characterManager;

    public WorldLoginScreen(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
        session = component.getAudio();
        connectionInfo = component.getSaves();
        account3 = component.getStore().get();
        dataStore = component.getSettings().getApiClient();
        characterManager = component.getRenderer();
    }

    /**
     * A null code returns false and polling goes on. LOGOUT and LOGOUT_SLEPT_IN_BED lead to
     * ConnectScreen, FORCE_RECONNECT reconnects at once, and MULTI_CLIENT opens MultiClientScreen.
     * NOT_IN_GLOBAL_WAR flags the character and shows its notice, and any other code shows a
     * status dialog. Every non-null code returns true, ending further checks in render.
     */
    private boolean handleStatusCode(Notice.Code code) {
        if (code == null) {
            return false;
        } else if (code == Notice.Code.LOGOUT || code == Notice.Code.LOGOUT_SLEPT_IN_BED) {
            setNextScreen(ConnectScreen.class);
            return true;
        } else if (code == Notice.Code.FORCE_RECONNECT) {
            reconnect();
            return true;
        } else if (code == Notice.Code.MULTI_CLIENT) {
            setNextScreen(MultiClientScreen.class);
            return true;
        } else if (code == Notice.Code.NOT_IN_GLOBAL_WAR) {
            handleNotInGlobalWar();
            return true;
        } else {
            ConnectionStatusDialogs.showConnectionStatus(this, assets, code);
            return true;
        }
    }

    /**
     * A snapshot returns false because enterWorld has already chosen GameScreen. A payload with
     * neither a notice nor a snapshot is ignored.
     */
    private boolean handleUpdate(ServerProto.Message reply) {
        Payload payload = reply.getPayload();
        if (payload.hasNotice()) {
            return handleStatusCode(payload.getNotice().getCode());
        } else if (payload.hasSnapshot()) {
            enterWorld(account3.getCurrentCharacter(), payload.getSnapshot());
        }
        return false;
    }

    private void handleNotInGlobalWar() {
        // Records in the settings that this character must leave the global war, then shows the
        // notice.
        characterManager.setPlayerMustLeaveGlobalWar(account3.getCurrentCharacter().getName(), true);
        ConnectionStatusDialogs.showConnectionStatus(this, assets, ServerProto.Notice.Code.NOT_IN_GLOBAL_WAR);
    }

    @Override
    protected boolean checkGameState() {
        // Uses the reconnect mode kept in the stored context. render calls this only while the
        // holder is non-null.
        return handleStatusCode(connectionInfo.get().getGame().getReconnectMode());
    }

    @Override
    protected boolean checkPendingEvent() {
        ServerProto.Message reply = session.getConnection().poll();
        if (reply != null) {
            return handleUpdate(reply);
        }
        return false;
    }

    @Override
    protected void reconnect() {
        // World data is read from the current channel before setConnection replaces it. Afterwards
        // getConnection() returns the new channel.
        ActionQueue worldData = session.getConnection();
        // The new channel uses the old channel's host and port and the optimized-connection
        // setting.
        session.setConnection(session.connect(worldData.getHost(), worldData.getPort(), characterManager.isOptimizedGameConnection()));
        ClientVersion version = assets.get("version", ClientVersion.class);
        // The client info provider is attached to the new channel before the connect request is
        // sent on it.
        ClientInfoProvider provider = new ClientInfoProvider(version, dataStore, characterManager::getRequiredId);
        ActionQueue actionQueue = session.getConnection();
        actionQueue.setClientInfoProvider(provider);
        // The token is the login key encrypted with the new channel's codec. It is sent with the
        // current character's name.
        byte[] bytes = actionQueue.getSecurity().getCodec().encrypt(account3.getLoginKey().toByteArray());
        actionQueue.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(
                        SettingsUpdate.newBuilder()
                                .setConnectRequest(
                                        ConnectRequest.newBuilder()
                                                .setToken(ByteString.copyFrom(bytes))
                                                .setCharacterName(account3.getCurrentCharacter().getName())
                                )
                )
                .build()
        );
        // Targets this screen class, which is neither GameScreen nor ConnectScreen, so the base
        // setNextScreen clears the stored GameContext.
        setNextScreen(WorldLoginScreen.class);
    }

    @Override
    protected boolean canReconnect() {
        return true;
    }

    @Override
    protected Class<? extends BaseScreen> getNextScreen3() {
        return GameScreen.class;
    }

    @Override
    protected Exception getError() {
        return session.getConnection().getError();
    }

    @Override
    protected int getErrorCode() {
        // The safe-area offset is passed to CameraBinder.bind in enterWorld.
        return ScreenLayout.getSafeAreaOffset(characterManager, uiStage);
    }
}
