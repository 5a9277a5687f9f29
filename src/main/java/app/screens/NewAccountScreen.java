/*
 * Creates a new account from an email, a password and an optional referral code. Edits to the
 * email or password revalidate the form, and the create button opens an email confirmation.
 * Confirming opens a progress dialog, connects to the server named in the assets and sends the
 * encrypted request. Instead of using a StateTracker, the screen then polls the connection once
 * per frame. A connection error or a failed status is shown in the progress dialog. Success loads
 * the account into the session store, applies any referral premium and moves on.
 */
package app.screens;

import app.assets.Assets;
import app.client.ActorTint;
import app.client.GameSettings;
import app.client.InputValidators;
import app.client.RewardCalculator;
import app.config.ClientVersion;
import app.client.ServerInfo;
import app.stages.StageConfig;
import app.core.CharacterActions;
import app.crypto.CryptoCodec;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.net.ApiClient;
import app.net.ServerConnector;
import app.proto.ServerMessage.CreateAccountRequest;
import app.proto.ServerMessage.CreateAccountResponse;
import app.proto.ServerMessage.Response;
import app.proto.ClientMessage;
import app.proto.Premium.Tier.PremiumState;
import app.proto.FilterProtocol.Filter;
import app.session.SessionStore;
import app.sync.ClientInfoProvider;
import app.ui.QuestFilters;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.HintPopups;
import app.ui3.PasswordRow;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import ui.EmailTextField;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.google.protobuf.ByteString;

public class NewAccountScreen extends DialogScreenPanel {
    /**
     * Handed to the EmailTextField and to the ClientInfoProvider installed before the request is
     * sent.
     */
    private final app.platform.ApiClient emailValidator;
    private final ServerConnector client;
    /**
     * Supplies the language key sent as client info and the id returned by getPlayerName.
     */
    private final GameSettings player;
    private final SessionStore services;
    /**
     * Used only as the time source for the referral premium expiry.
     */
    private final Clock idGenerator;

    private EmailTextField emailField;
    private TextInput passwordField;
    private TextInput referralCodeField;
    private Label errorLabel;
    private ActionButton createButton;

    /**
     * Created by createAccount before any request is sent; the error paths write their messages
     * into it.
     */
    private AppDialog progressDialog;

    public NewAccountScreen(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        player = context.getRenderer();
        client = context.getInput();
        services = context.getStore();
        emailValidator = context.getSettings().getApiClient();
        idGenerator = new Clock();
    }

    /**
     * Repeats the entered email for the player to check. Only its confirm button starts account
     * creation.
     */
    private void showConfirmEmailDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ConfirmEmailDialog");
        Skin skin = assets.getSkin();

        ActionButton confirmButton = ButtonFactory.makeShortButton(strings.get("confirm"), skin);
        confirmButton.setName("confirmButton");

        String email = emailField.getText();
        String message = Formatter.format(strings.get("pleaseConfirm"), email);
        Label messageLabel = new Label(message, skin, "small");
        AppDialog confirmDialog = new AppDialog(strings.get("title"), skin);
        confirmDialog.text(messageLabel);
        confirmDialog.button(confirmButton);
        confirmDialog.button(ButtonFactory.makeShortSecondaryButton(strings.get("back"), skin));

        confirmButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                createAccount();
            }
        });

        confirmDialog.show(backgroundStage);
    }

    /**
     * The order matters. The progress dialog and the new connection are both in place before
     * sendCreateAccountRequest, which reads the connection back from client and leaves the
     * progress dialog to the response handlers.
     */
    private void createAccount() {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewAccountDialog");
        Skin skin = assets.getSkin();

        progressDialog = new AppDialog(strings.get("title"), skin);
        progressDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        progressDialog.show(backgroundStage);

        ServerInfo server = assets.get("server", ServerInfo.class);
        ClientVersion version = assets.get("version", ClientVersion.class);
        // A connection is opened for each attempt and stored in client, where every later step
        // reads it.
        client.setConnection(client.connect(server, version));
        sendCreateAccountRequest();
    }

    private void sendCreateAccountRequest() {
        ApiClient apiClient = (ApiClient) client.getConnection();
        CryptoCodec codec = apiClient.getSecurity().getCodec();

        byte[] email = codec.encrypt(emailField.getText().getBytes());
        // Both values are encrypted with the connection's codec; the password is hashed first and
        // the hash text is what gets encrypted.
        byte[] password = codec.encrypt(codec.hash(passwordField.getText().getBytes()).getBytes());

        ClientVersion version = assets.get("version", ClientVersion.class);
        // The provider receives getPlayerName as a supplier, so the id is read when the provider
        // asks for it, not at this point.
        apiClient.setClientInfoProvider(new ClientInfoProvider(version, emailValidator,
                ()-> getPlayerName()));

        CreateAccountRequest.Builder builder = CreateAccountRequest.newBuilder()
                .setEmail(ByteString.copyFrom(email))
                .setPassword(ByteString.copyFrom(password))
                .setClientInfo(player.getLanguage().getCredentialsKey());
        applyReferral(builder);
        apiClient.send(ClientMessage.newBuilder()
                .setCreateAccount(builder)
                .build());

        // Starts the per-frame polling for the reply.
        waitForResponse();
    }

    /**
     * The premium is written only after the response has gone through loadCharacterFromPacket. A
     * referral reward above zero sets an expiry computed from the clock starting at 0.
     */
    private void onCreateAccountSuccess(CreateAccountResponse response) {
        CharacterActions.loadCharacterFromPacket(response, emailField.getText(),
                client.getConnection().getSecurity().getCodec(),
                services, player);
        int reward = QuestFilters.getSortPriority(referralCodeField.getText());
        if (reward > 0) {
            long mills = RewardCalculator.computeExpiry(idGenerator, 0L, reward);
            services.get().getWallet().setPremium(mills, PremiumState.DEFAULT);
        }
        // On success the screen goes straight to NewCharacterScreen, not to getNextScreen2().
        setNextScreen(NewCharacterScreen.class);
    }

    /**
     * Maps failure statuses to message keys. Example: EMAIL_IN_USE gives emailUsedError, and any
     * status other than EMAIL_IN_USE or INVALID_REFERRAL gives otherError.
     */
    private String errorKeyFor(CreateAccountResponse.Status status) {
        switch (status) {
            case EMAIL_IN_USE: return "emailUsedError";
            case INVALID_REFERRAL: return "invalidReferralCode";
            default: return "otherError";
        }
    }

    /**
     * Used when the connection reports an exception. The progress dialog's content becomes the
     * shared error table, followed by a close button.
     */
    private void showRequestError(Exception e) {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewAccountDialog");
        Skin skin = assets.getSkin();

        Table table = ConnectionStatusDialogs.buildErrorTable(assets, e);

        Table content = progressDialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(table).row();

        ActionButton button = ButtonFactory.makeBigButton(strings.get("close"), skin);
        progressDialog.button(button);
    }

    /**
     * SUCCESSFUL hands off to onCreateAccountSuccess. Every other status replaces the wait message
     * with the localized error for that status.
     */
    private void handleCreateAccountResponse(CreateAccountResponse response) {
        if (response.getStatus() == CreateAccountResponse.Status.SUCCESSFUL) {
            onCreateAccountSuccess(response);
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "NewAccountDialog");
        Skin skin = assets.getSkin();

        String message = strings.get(errorKeyFor(response.getStatus()));
        Label label = ActorTint.tintWine(new Label(message, skin, "small"));
        label.setName("createAccountErrorLabel");

        Table table = progressDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).row();

        ActionButton button = ButtonFactory.makeBigButton(strings.get("close"), skin);
        progressDialog.button(button);
    }

    /**
     * The email check is applied after the password check, so its message wins when both fail.
     * Example: an invalid email together with a password that fails isAtLeastEightChars shows
     * emailError.
     */
    private void validateForm() {
        String email = emailField.getText();
        boolean validEmail = InputValidators.isValidEmail(email);

        String password = passwordField.getText();
        boolean passwordValid = InputValidators.isAtLeastEightChars(password);

        LocalizedStrings strings = new LocalizedStrings(assets, "NewAccount");

        if (!passwordValid) {
            errorLabel.setText(strings.get("passwordError"));
        }
        if (!validEmail) {
            errorLabel.setText(strings.get("emailError"));
        }

        // The button is enabled only when both checks pass. When both are valid, the label keeps
        // its last text but is hidden.
        boolean disabled = !validEmail || !passwordValid;
        errorLabel.setVisible(disabled);
        createButton.setDisabled(disabled);
    }

    /**
     * Returns the required id from the settings, not a character name.
     */
    private String getPlayerName() {
        return player.getRequiredId();
    }

    /**
     * Sets referral info only when buildFilter returns a filter for the code; otherwise the
     * request carries none.
     */
    private void applyReferral(CreateAccountRequest.Builder builder) {
        String code = referralCodeField.getText();
        Filter premiumInfo = QuestFilters.buildFilter(code);

        if (premiumInfo != null) {
            builder.setReferralInfo(premiumInfo);
        }
    }

    /**
     * Each call checks the connection error first and then takes at most one response. It
     * reschedules itself through Gdx.app.postRunnable until an error or a CREATE_ACCOUNT response
     * ends the loop, so waiting never blocks a frame.
     */
    private void waitForResponse() {
        Exception error = client.getConnection().getError();
        if (error != null) {
            showRequestError(error);
            return;
        }

        Response response = client.getConnection().poll();
        if (response == null) {
            // No response yet: check again on the next frame.
            Gdx.app.postRunnable(()-> waitForResponse());
            return;
        }
        // A response of any other type is skipped, and polling continues on the next frame.
        if (response.getType() == Response.Type.CREATE_ACCOUNT) {
            handleCreateAccountResponse(response.getCreateAccount());
        } else {
            Gdx.app.postRunnable(()-> waitForResponse());
        }
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewAccount");
        return strings.get("title");
    }

    @Override
    protected void fillContent(Table contentTable) {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewAccount");
        Skin skin = assets.getSkin();

        createButton = ButtonFactory.makeBigButton(strings.get("createAccount"), skin);
        createButton.setName("createAccountButton");
        // Disabled until validateForm sees both a valid email and a valid password.
        createButton.setDisabled(true);

        Label emailLabel = new Label(strings.get("email"), skin, "small");
        Label passwordLabel = new Label(strings.get("password"), skin, "small");

        // Only the email and password fields carry this listener; the referral code is not
        // validated.
        ChangeListener validationListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                validateForm();
            }
        };

        emailField = new EmailTextField(emailValidator, skin);
        emailField.addListener(validationListener);
        emailField.setName("emailTextField");

        passwordField = TextFieldFactory.createPasswordField(assets);
        passwordField.addListener(validationListener);
        passwordField.setName("passwordTextField");
        Actor passwordFieldRow = PasswordRow.create(assets, passwordField);

        referralCodeField = TextFieldFactory.createTextField(assets);
        referralCodeField.setName("referralCodeTextField");

        // The referral field takes the button's place once the button is clicked.
        final Container<Actor> referralContainer;
        final Table referralTable = new Table();
        referralTable.add(referralCodeField).prefWidth(302).padTop(-2);
        Actor addReferralCodeButton = ButtonFactory.makeBigSecondaryButton(strings.get("addReferral"), skin);
        addReferralCodeButton.setName("addReferralCodeButton");
        referralContainer = new Container<>(addReferralCodeButton);

        errorLabel = ActorTint.tintWine(new Label("", skin, "small"));
        errorLabel.setName("errorLabel");
        errorLabel.setVisible(false);

        contentTable.add(emailLabel).row();
        contentTable.add(emailField).prefWidth(302).row();
        contentTable.add(passwordLabel).row();
        contentTable.add(passwordFieldRow).prefWidth(302).row();
        contentTable.add(errorLabel).row();
        contentTable.add(createButton).padTop(4).row();
        contentTable.add(referralContainer).padTop(4).row();

        createButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showConfirmEmailDialog();
            }
        });

        addReferralCodeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                referralContainer.setActor(referralTable);
            }
        });

        // Attaches a caps-lock hint to the password field.
        HintPopups.attachHint(passwordField, skin,
                HintPopups.createCapsLockHint(passwordField, skin, new LocalizedStrings(assets, "Hint")));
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
