/*
 * Collects an email and password, checks their format on each edit, and runs the login through a
 * LoginSession while a wait dialog is shown. startLogin opens that dialog, connects to the server
 * named in assets and puts a fresh AccountSession in the store. handleLoginResult then posts
 * itself again each frame until the session reports loaded players, an exception, a login error or
 * a players error. On success the login key is kept or cleared. The screen then moves to character
 * creation or the character list, or connects to the current character's host and sends a connect
 * request before switching to WorldLoginScreen. Failures replace the dialog's content with a
 * message and, where it applies, a recovery button, ban details or a one-time password form.
 */
package app.screens;

import app.sync.ClientInfoProvider;

import app.net.ActionQueue;
import app.net.RequestQueue;
import app.net.ServerConnector;

import app.platform.ApiClient;

import app.util.BoostNames;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.input.TextInput;
import app.input.TextFieldFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.google.protobuf.ByteString;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.protocol.GameRequests;
import app.proto.ServerMessage;
import app.proto.PaymentTypeInfo;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.GameSettings;
import app.client.InputValidators;
import app.client.ProtoTypeLabelLoader;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.HintPopups;
import app.ui3.PasswordRow;

import ui.EmailTextField;

import app.assets.Assets;

import app.common.Credentials;
import app.config.ClientVersion;
import app.client.ServerInfo;
import app.stages.StageConfig;
import app.session.AccountSession;
import app.session.SessionStore;

public class LoginScreen extends DialogScreenPanel {

    /**
     * Starts disabled and is enabled only by validateFields, once both inputs pass their checks.
     */
    private ActionButton loginButton;
    private EmailTextField emailField;
    private TextInput passwordField;
    private Label emailError;
    private Label passwordError;
    /**
     * Read in completeLogin to decide whether the login key is stored in GameSettings or cleared.
     */
    private CenteredCheckBox saveCredentialsBox;
    private final GameSettings session;
    private final ServerConnector loginService;
    private final SessionStore settingsStore;
    private final RequestQueue channel;
    private final ApiClient apiClient;
    /**
     * The wait dialog created by the latest startLogin call; every error view rewrites its content
     * table, so it must exist before any show method runs.
     */
    private AppDialog dialog3;

    public LoginScreen(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
        session = component.getRenderer();
        loginService = component.getInput();
        settingsStore = component.getStore();
        channel = component.getAudio();
        apiClient = component.getSettings().getApiClient();
    }

    @Override
    Image createIcon() {
        return null;
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Login").get("title");
    }

    @Override
    protected void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Login");
        Skin skin = assets.getSkin();
        loginButton = ButtonFactory.makeBigButton(strings.get("login"), skin);
        loginButton.setName("loginButton");
        // Stays disabled until the first edit, because validateFields runs only on change events.
        loginButton.setDisabled(true);
        // One listener serves both inputs, so an edit to either field re-checks both.
        ChangeListener validateListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                validateFields();
            }
        };
        emailField = new EmailTextField(apiClient, skin);
        emailField.addListener(validateListener);
        emailField.setName("emailTextField");
        passwordField = TextFieldFactory.createPasswordField(assets);
        passwordField.addListener(validateListener);
        passwordField.setName("passwordTextField");
        emailError = ActorTint.tintWine(new Label(strings.get("emailError"), skin, "small"));
        emailError.setVisible(false);
        passwordError = ActorTint.tintWine(new Label(strings.get("passwordError"), skin, "small"));
        passwordError.setVisible(false);
        // buildLoginForm places the fields and error labels created above, so it has to run after
        // them.
        Container container = new Container<>(buildLoginForm());
        saveCredentialsBox = new CenteredCheckBox(strings.get("saveCredentials"), skin);
        saveCredentialsBox.setName("saveCredentialsCheckBox");
        table.add(container).row();
        table.add(saveCredentialsBox).row();
        table.add(loginButton).row();
        loginButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onLoginClicked();
            }
        });
        TextInput passwordInput = passwordField;
        HintPopups.attachHint(passwordInput, skin, HintPopups.createCapsLockHint(passwordInput, skin, new LocalizedStrings(assets, "Hint")));
    }

    /**
     * The email must pass isValidEmail and the password isAtLeastEightChars. For example, a valid
     * email with a seven-character password keeps the button disabled and shows only the password
     * error.
     */
    private void validateFields() {
        boolean emailValid = InputValidators.isValidEmail(emailField.getText());
        boolean passwordValid = InputValidators.isAtLeastEightChars(passwordField.getText());
        loginButton.setDisabled(!emailValid || !passwordValid);
        emailError.setVisible(!emailValid);
        passwordError.setVisible(!passwordValid);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return EntranceScreen.class;
    }

    private Table buildLoginForm() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Login");
        Skin skin = assets.getSkin();
        Label emailLabel = new Label(strings.get("email"), skin, "small");
        Label passwordLabel = new Label(strings.get("password"), skin, "small");
        Actor passwordRow = PasswordRow.create(assets, passwordField);
        Table table = new Table();
        table.add(emailLabel).row();
        // 302 is the preferred width used for inputs and messages throughout this screen's
        // layouts.
        table.add(emailField).prefWidth(302).row();
        table.add(emailError).row();
        table.add(passwordLabel).row();
        table.add(passwordRow).prefWidth(302).row();
        table.add(passwordError).row();
        return table;
    }

    private void onLoginClicked() {
        loginWithCredentials(emailField.getText(), passwordField.getText());
    }

    /**
     * Takes the credentials key from the current language settings, opens a new connection and
     * session, sends the login, and starts the result check.
     */
    private void loginWithCredentials(String email, String password) {
        Credentials.Info.CredentialsKey credentialsKey = session.getLanguage().getCredentialsKey();
        LoginSession loginSession = startLogin();
        loginSession.login(email, password, credentialsKey);
        handleLoginResult(loginSession);
    }

    /**
     * Same path as loginWithCredentials, but the one-time password is included. The OTP form calls
     * it after hiding the old dialog, so startLogin builds a new dialog, a new connection and a
     * new AccountSession.
     */
    private void loginWithOtp(String email, String password, String otp) {
        Credentials.Info.CredentialsKey credentialsKey = session.getLanguage().getCredentialsKey();
        LoginSession loginSession = startLogin();
        loginSession.loginWithOtp(email, password, otp, credentialsKey);
        handleLoginResult(loginSession);
    }

    /**
     * Checks outcomes in a fixed order: loaded players first, then an exception, then a login
     * error, then a players error. If none is set yet, it checks again on the next frame,
     * alongside LoginSession's own polling. The loop ends only once one of these outcomes is
     * recorded.
     */
    private void handleLoginResult(LoginSession loginSession) {
        if (loginSession.isPlayersLoaded()) {
            completeLogin();
        } else if (loginSession.getError() != null) {
            showException(loginSession.getError());
        } else if (loginSession.getLoginError() != null) {
            showLoginError(loginSession.getLoginError(), loginSession.getBanInfo());
        } else if (loginSession.getPlayersError() != null) {
            showPlayersError(loginSession.getPlayersError());
        } else {
            // no answer yet, check again on the next frame
            Gdx.app.postRunnable(() -> onLoginResult(loginSession));
        }
    }

    /**
     * Target of the posted runnable; it repeats the same check.
     */
    private void onLoginResult(LoginSession loginSession) {
        handleLoginResult(loginSession);
    }

    /**
     * Each call shows a new wait dialog, opens a new login connection through loginService and
     * replaces the stored AccountSession with an empty one, so data from an earlier attempt is
     * dropped. The connection's ClientInfoProvider calls getSessionToken whenever it needs the
     * token.
     */
    private LoginSession startLogin() {
        LocalizedStrings strings = new LocalizedStrings(assets, "LoginDialog");
        Skin skin = assets.getSkin();
        dialog3 = new AppDialog(strings.get("title"), skin);
        dialog3.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog3.show(backgroundStage);
        ServerInfo server = assets.get("server", ServerInfo.class);
        ClientVersion version = assets.get("version", ClientVersion.class);
        ClientInfoProvider provider = new ClientInfoProvider(version, apiClient, this::getSessionToken);
        app.net.ApiClient connection = loginService.connect(server, version);
        connection.setClientInfoProvider(provider);
        loginService.setConnection(connection);
        AccountSession settings = new AccountSession();
        settingsStore.set(settings);
        return new LoginSession(settings, connection);
    }

    private String getSessionToken() {
        return session.getRequiredId();
    }

    /**
     * Reads the AccountSession that LoginSession filled. Without a current character, the next
     * screen depends on whether the account has any characters. With one, it opens the game
     * connection to that character's host and port and sends the encrypted login key with the
     * character name as a connect request.
     */
    private void completeLogin() {
        AccountSession gameSettings = settingsStore.get();
        session.setSimplifiedGame(false);
        // An unchecked box clears any key saved earlier instead of leaving it in place.
        if (saveCredentialsBox.isChecked()) {
            session.setLoginKey(gameSettings.getLoginKey());
        } else {
            session.clearLoginKey();
        }
        PaymentTypeInfo.CharacterInfo characterInfo = gameSettings.getCurrentCharacter();
        if (characterInfo == null) {
            setNextScreen(gameSettings.getCharacters().isEmpty() ? NewCharacterScreen.class : CharacterListScreen.class);
        } else {
            ClientVersion version = assets.get("version", ClientVersion.class);
            ClientInfoProvider provider = new ClientInfoProvider(version, apiClient, session::getRequiredId);
            channel.setConnection(channel.connect(characterInfo.getHost(), characterInfo.getPort(), session.isOptimizedGameConnection()));
            ActionQueue actionQueue = channel.getConnection();
            actionQueue.setClientInfoProvider(provider);
            // The key is encrypted with the game connection's codec, not the login connection's.
            byte[] keyBytes = actionQueue.getSecurity().getCodec().encrypt(gameSettings.getLoginKey().toByteArray());
            ClientMessage.ActionMessage message =
                    ClientMessage.ActionMessage.newBuilder()
                            .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setConnectRequest(GameRequests.ConnectRequest.newBuilder()
                                    .setToken(ByteString.copyFrom(keyBytes))
                                    .setCharacterName(characterInfo.getName())))
                            .build();
            actionQueue.send(message);
            // The screen switches right after the send; no reply is awaited here.
            setNextScreen(WorldLoginScreen.class);
        }
    }

    /**
     * Replaces the wait text with an error table built from the exception and adds a close button
     * through the dialog's own button row.
     */
    private void showException(Exception exception) {
        Skin skin = assets.getSkin();
        Table table = ConnectionStatusDialogs.buildErrorTable(assets, exception);
        LocalizedStrings strings = new LocalizedStrings(assets, "LoginDialog");
        Table contentTable = dialog3.getUpdatedContentTable();
        contentTable.clearChildren();
        contentTable.add(table).row();
        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        dialog3.button(closeButton);
    }

    /**
     * The message key comes from the numeric error code through BoostNames.keyOf. The label is
     * tinted except for OTP_REQUIRED_AND_NOT_SET, which keeps the default colour. INVALID_LOGIN
     * adds a recovery button, BANNED adds the ban details, and the OTP case adds the one-time
     * password form.
     */
    private void showLoginError(ServerMessage.LoginKeyResponse.LoginErrorCode errorCode, ServerMessage.LoginKeyResponse.BanInfo banInfo) {
        LocalizedStrings strings = new LocalizedStrings(assets, "LoginDialog");
        Skin skin = assets.getSkin();
        String message = strings.get(BoostNames.keyOf(errorCode.getNumber()));
        Actor errorActor = ActorWrapper.wrap(new Label(message, skin, "small"));
        ServerMessage.LoginKeyResponse.LoginErrorCode otpRequired = ServerMessage.LoginKeyResponse.LoginErrorCode.OTP_REQUIRED_AND_NOT_SET;
        ActorTint.tintConditional(errorCode != otpRequired, errorActor);
        errorActor.setName("getLoginKeyErrorLabel");
        Table table = dialog3.getUpdatedContentTable();
        table.clearChildren();
        table.add(errorActor).prefWidth(302).row();
        if (errorCode == ServerMessage.LoginKeyResponse.LoginErrorCode.INVALID_LOGIN) {
            addRecoverAccountButton(table, strings, skin);
        } else if (errorCode == ServerMessage.LoginKeyResponse.LoginErrorCode.BANNED) {
            addBanMessage(table, strings, banInfo);
        } else if (errorCode == otpRequired) {
            addOneTimePasswordForm(table, strings, skin);
        }
        String closeText = strings.get("close");
        Actor closeButton;
        // If an ActionButton is already among the table's children, such as the recovery or
        // continue button, close uses the secondary style; otherwise it is the main big button.
        if (hasCloseButton(table)) {
            closeButton = ButtonFactory.makeBigSecondaryButton(closeText, skin);
        } else {
            closeButton = ButtonFactory.makeBigButton(closeText, skin);
        }
        // Unlike the exception and players-error views, this close button sits in the content
        // table and hides the dialog through its own listener.
        table.add(closeButton).padTop(4).row();
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog3.hide();
            }
        });
    }

    private void addRecoverAccountButton(Table table, LocalizedStrings strings, Skin skin) {
        Actor actor = ButtonFactory.makeBigButton(strings.get("recoverAccount"), skin);
        actor.setName("recoverAccountButton");
        table.add(actor).padTop(4).row();
        actor.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The recovery button leaves the login flow entirely for AccountRecoveryScreen.
                setNextScreen(AccountRecoveryScreen.class);
            }
        });
    }

    private void addBanMessage(Table table, LocalizedStrings strings, ServerMessage.LoginKeyResponse.BanInfo banInfo) {
        Actor actor = ActorWrapper.wrap(buildBanLabel(banInfo, strings));
        actor.setName("banLabel");
        table.add(actor).prefWidth(302).row();
    }

    /**
     * Continue stays disabled until isValidOneTimePassword accepts the entered text. Clicking it
     * hides this dialog and retries with the code plus the email and password still in the main
     * form.
     */
    private void addOneTimePasswordForm(Table table, LocalizedStrings strings, Skin skin) {
        TextInput oneTimePasswordField = TextFieldFactory.createTextField(assets);
        oneTimePasswordField.setName("oneTimePasswordTextField");
        ActionButton continueButton = ButtonFactory.makeBigButton(strings.get("continue"), skin);
        continueButton.setDisabled(true);
        continueButton.setName("continueButton");
        table.add(oneTimePasswordField).prefWidth(302).padTop(4).row();
        table.add(continueButton).padTop(4).row();
        oneTimePasswordField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                continueButton.setDisabled(!InputValidators.isValidOneTimePassword(oneTimePasswordField.getText()));
            }
        });
        continueButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog3.hide();
                loginWithOtp(emailField.getText(), passwordField.getText(), oneTimePasswordField.getText());
            }
        });
    }

    /**
     * Same layout as showException: the tinted message goes in the content table and close is
     * added through dialog3.button.
     */
    private void showPlayersError(ServerMessage.PlayersResponse.PlayersErrorCode errorCode) {
        LocalizedStrings strings = new LocalizedStrings(assets, "LoginDialog");
        Skin skin = assets.getSkin();
        String message = strings.get(BoostNames.keyOf(errorCode.getNumber()));
        Actor actor = ActorTint.tintWine(new Label(message, skin, "small"));
        actor.setName("getPlayersErrorLabel");
        Table table = dialog3.getUpdatedContentTable();
        table.clearChildren();
        table.add(actor).row();
        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        dialog3.button(closeButton);
    }

    /**
     * Scans only the table's direct children and returns true at the first ActionButton.
     */
    private boolean hasCloseButton(Table table) {
        Iterator iterator = table.getChildren().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof ActionButton) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reason text comes from the ModerationEntry labels. The duration is converted from hours
     * to seconds before formatting; for example, 48 hours becomes 172800 seconds. Non-empty public
     * comments are appended after a space, using their own format string.
     */
    private Label buildBanLabel(ServerMessage.LoginKeyResponse.BanInfo banInfo, LocalizedStrings strings) {
        String moderation = new ProtoTypeLabelLoader(assets, "ModerationEntry").getLabel(banInfo.getReason());
        String duration = DateFormatter.formatDuration(TimeUnit.HOURS.toSeconds(banInfo.getDurationHours()), assets);
        String info = Formatter.format(strings.get("banInformation"), duration, moderation);
        if (!banInfo.getPublicComments().isEmpty()) {
            info += " " + Formatter.format(strings.get("banPublicComments"), banInfo.getPublicComments());
        }
        return new Label(info, assets.getSkin(), "small");
    }
}
