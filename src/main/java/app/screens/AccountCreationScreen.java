package app.screens;

import app.assets.Assets;
import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ServerInfo;
import app.config.ClientVersion;
import app.net.ServerConnector;
import app.proto.ServerMessage;
import app.session.AccountSession;
import app.session.SessionStore;
import app.stages.StageConfig;
import app.sync.ClientInfoProvider;
import app.util.BoostNames;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Logs in again with the login key that the settings keep, which EntranceScreen opens instead of
 * LoginScreen while a key is stored. The players list leads to CharacterListScreen, or to
 * NewCharacterScreen when the account has no character. A key that the server refuses is
 * forgotten, so the entrance's login opens LoginScreen next time.
 */
public class AccountCreationScreen extends DialogScreenPanel {
    private final GameSettings settings;
    private final ServerConnector loginService;
    private final SessionStore sessionStore;
    private final app.platform.ApiClient apiClient;
    private Label messageLabel;
    private LoginSession loginSession;

    public AccountCreationScreen(Assets assets, StageConfig stageConfig, ScreenContext context) {
        super(assets, stageConfig, context);
        this.settings = context.getRenderer();
        this.loginService = context.getInput();
        this.sessionStore = context.getStore();
        this.apiClient = context.getSettings().getApiClient();
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "LoginDialog").get("title");
    }

    @Override
    void fillContent(Table content) {
        LocalizedStrings strings = new LocalizedStrings(assets, "LoginDialog");
        messageLabel = new Label(strings.get("pleaseWait"), assets.getSkin(), "small");
        messageLabel.setName("messageLabel");
        content.add(messageLabel).prefWidth(302).row();
    }

    /**
     * A new connection and a new AccountSession holding the stored key, as LoginScreen makes for
     * each attempt.
     */
    @Override
    void onShown() {
        ServerInfo server = assets.get("server", ServerInfo.class);
        ClientVersion version = assets.get("version", ClientVersion.class);
        app.net.ApiClient connection = loginService.connect(server, version);
        connection.setClientInfoProvider(new ClientInfoProvider(version, apiClient, settings::getRequiredId));
        loginService.setConnection(connection);
        AccountSession session = new AccountSession();
        session.setLoginKey(settings.getLoginKey());
        sessionStore.set(session);
        loginSession = new LoginSession(session, connection);
        loginSession.sendStoredKey();
    }

    /**
     * Checks the login's outcome each frame until one is set; it is handled once.
     */
    @Override
    public void render() {
        super.render();
        if (loginSession == null) {
            return;
        }
        if (loginSession.isPlayersLoaded()) {
            loginSession = null;
            setNextScreen(sessionStore.get().getCharacters().isEmpty() ? NewCharacterScreen.class : CharacterListScreen.class);
        } else if (loginSession.getError() != null) {
            Exception error = loginSession.getError();
            loginSession = null;
            ConnectionStatusDialogs.showErrorDialog(this, EntranceScreen.class, assets, error);
        } else if (loginSession.getPlayersError() != null) {
            ServerMessage.PlayersResponse.PlayersErrorCode errorCode = loginSession.getPlayersError();
            loginSession = null;
            settings.clearLoginKey();
            messageLabel.setText(new LocalizedStrings(assets, "LoginDialog").get(BoostNames.keyOf(errorCode.getNumber())));
            ActorTint.tintWine(messageLabel);
        }
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return EntranceScreen.class;
    }

    @Override
    Image createIcon() {
        return null;
    }
}
