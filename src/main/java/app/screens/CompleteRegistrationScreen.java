/*
 * Lets a player who already has a character finish the account by setting a name, an email, a
 * password and an optional referral code. The form revalidates on each change and asks for
 * confirmation before submit opens a progress dialog. Submit then sends a name change, or goes
 * straight to the email change when the name is unchanged. Each request registers a watcher on the
 * inherited errorTracker. A successful rename renames the local character and then sends the email
 * change. A successful email change stores the email, applies any referral premium and shows a
 * success message.
 */
package app.screens;

import app.assets.Assets;
import app.client.ActorTint;
import app.client.GameSettings;
import app.client.InputValidators;
import app.client.RewardCalculator;
import app.stages.StageConfig;
import app.core.CharacterActions;
import app.core.StateTracker;
import app.crypto.CryptoCodec;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.net.ApiClient;
import app.proto.BenefitTemplate.EmailChange;
import app.proto.BenefitTemplate.ChangeNameRequest;
import app.proto.BenefitTemplate.EmailChangeResponse;
import app.proto.BenefitTemplate.ChangeNameResult;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage.Response;
import app.proto.ClientMessage;
import app.proto.Premium.Tier.PremiumState;
import app.proto.FilterProtocol.Filter;
import app.session.AccountSession;
import app.ui.QuestFilters;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.PasswordRow;
import app.util.Clock;
import app.util.BoostNames;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import ui.EmailTextField;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.google.protobuf.ByteString;

public class CompleteRegistrationScreen extends BaseAccountScreen {
    /**
     * Passed to the EmailTextField created in fillContent.
     */
    private final app.platform.ApiClient emailValidator;
    private final AccountSession session;
    private final ApiClient apiClient;
    private final GameSettings settings;

    /**
     * Used only as the time source for the referral premium expiry in onSuccess.
     */
    private final Clock idGenerator;

    /**
     * These fields stay null until fillContent runs. Every handler below reads them, so the
     * content must be built before any handler runs.
     */
    private TextInput nameField;
    private EmailTextField emailField;
    private TextInput passwordField;
    private TextInput referralCodeField;
    private Label errorLabel;
    private ActionButton completeButton;

    /**
     * Created anew by each submit. showError and showSuccess replace its contents instead of
     * opening new dialogs, so it must exist before any result handler runs.
     */
    private AppDialog progressDialog;

    public CompleteRegistrationScreen(Assets assets,
                    StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        session = context.getStore().get();
        apiClient = (ApiClient) context.getInput().getConnection();
        settings = context.getRenderer();
        emailValidator = context.getSettings().getApiClient();
        idGenerator = new Clock();
    }

    /**
     * Sends the last request of the chain. It is called directly from submit when the name is
     * unchanged, and from updatePlayerName after a successful rename.
     */
    private void changeEmail() {
        CryptoCodec codec = apiClient.getSecurity().getCodec();
        // The account key, the email and the password are each encrypted with the connection's
        // codec. The password is hashed first and the hash text is encrypted, so the plain
        // password is not put in the request.
        byte[] accountId = codec.encrypt(session.getLoginKey().toByteArray());
        byte[] email = codec.encrypt(emailField.getText().getBytes());
        byte[] password = codec.encrypt(codec.hash(passwordField.getText().getBytes()).getBytes());

        // The referral starts as the default Filter and is replaced only when applyReferral builds
        // one from the code field.
        EmailChange.Builder requestBuilder = EmailChange.newBuilder()
                .setAccountId(ByteString.copyFrom(accountId))
                .setNewEmail(ByteString.copyFrom(email))
                .setNewPasswordHash(ByteString.copyFrom(password))
                .setReferral(Filter.getDefaultInstance());
        applyReferral(requestBuilder);

        apiClient.send(ClientMessage.newBuilder()
                .setChangeEmail(requestBuilder)
                .build());

        // The watcher hands the email-change part of the CHANGE_EMAIL response to
        // handleEmailResult.
        errorTracker.addWatcher(new StateTracker.Watcher(Response.Type.CHANGE_EMAIL) {
            @Override
            protected void onChange(Response response) {
                handleEmailResult(response.getEmailChange());
            }
        });
    }

    /**
     * Sends the encrypted account key, the new name from the field and the current character name;
     * the result continues in handleNameResult.
     */
    private void changeName() {
        CryptoCodec codec = apiClient.getSecurity().getCodec();
        byte[] accountId = codec.encrypt(session.getLoginKey().toByteArray());
        ClientMessage request = ClientMessage.newBuilder()
                .setChangeName(ChangeNameRequest.newBuilder()
                    .setKey(ByteString.copyFrom(accountId))
                    .setNewName(nameField.getText())
                    .setCharacterName(getPlayerName()))
                .build();
        apiClient.send(request);

        errorTracker.addWatcher(new StateTracker.Watcher(Response.Type.CHANGE_NAME) {
            @Override
            protected void onChange(Response response) {
                handleNameResult(response.getChangeNameResult());
            }
        });
    }

    private void submit() {
        // The progress dialog opens before any request is sent, so both result handlers can write
        // into it.
        showProgressDialog();

        // A changed name is saved first; the email change follows once it succeeds.
        String newName = nameField.getText();
        String oldName = getPlayerName();
        // Example: if the field still holds the prefilled name, equals is true and only the email
        // change is sent.
        if (newName.equals(oldName)) {
            changeEmail();
        } else {
            changeName();
        }
    }

    /**
     * Shows the entered name and email in a confirmation text. submit runs only through the
     * confirm callback.
     */
    private void confirmChange() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistration");
        String name = nameField.getText();
        String email = emailField.getText();

        String message = Formatter.format(
                strings.get("pleaseConfirm"), name, email);

        ConfirmDialogs.showConfirmText(backgroundStage, assets, message, this::submit);
    }

    private void onSuccess() {
        settings.setSimplifiedGame(false);

        session.setEmail(emailField.getText());

        // getSortPriority on the referral text gives the reward. A value of zero or less grants
        // nothing; a positive value sets a premium whose expiry is computed from the clock
        // starting at 0, with PremiumState.DEFAULT.
        int reward = QuestFilters.getSortPriority(referralCodeField.getText());
        if (reward > 0) {
            long mills = RewardCalculator.computeExpiry(idGenerator, 0L, reward);
            session.getWallet().setPremium(mills, PremiumState.DEFAULT);
        }

        showSuccess();
    }

    /**
     * Runs after the server accepted the rename. The local character takes the new name first and
     * only then is the email change sent, so the rename is kept even if the email change fails.
     */
    private void updatePlayerName() {
        String name = nameField.getText();
        CharacterInfo player = getCurrentPlayer();
        CharacterActions.renameCharacter(player, name, settings, session, 0L);
        changeEmail();
    }

    private String getPlayerName() {
        CharacterInfo player = getCurrentPlayer();
        return player.getName();
    }

    /**
     * Both the prefilled name and the rename use the first entry of the session's character list.
     */
    private CharacterInfo getCurrentPlayer() {
        return (CharacterInfo) session.getCharacters().get(0);
    }

    private void handleEmailResult(EmailChangeResponse response) {
        // OUT_OF_SYNC leaves through the shared out-of-sync dialog and skips both the success path
        // and the error path.
        if (response.getStatus() == EmailChangeResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        if (response.getStatus() == EmailChangeResponse.Status.SUCCESSFUL) {
            onSuccess();
        } else {
            LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistrationDialog");
            // Any other non-successful status becomes a localized message through BoostNames.
            String error = strings.get(BoostNames.keyOf(response.getStatus().getNumber()));
            showError(error);
        }
    }

    private void handleNameResult(ChangeNameResult response) {
        // Same status handling as handleEmailResult, except that success continues with the local
        // rename and then the email change.
        if (response.getStatus() == ChangeNameResult.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        if (response.getStatus() == ChangeNameResult.Status.SUCCESSFUL) {
            updatePlayerName();
        } else {
            LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistrationDialog");
            String error = strings.get(BoostNames.keyOf(response.getStatus().getNumber()));
            showError(error);
        }
    }

    /**
     * Only one message is shown, chosen in the order name, email, password. Example: a valid name,
     * an invalid email and a password that fails isAtLeastEightChars show emailError. The button
     * is enabled only when all three checks pass, and the label text is left unchanged while the
     * label is hidden.
     */
    private void validateInput(LocalizedStrings strings) {
        String name = nameField.getText();
        boolean validName = InputValidators.isValidCharacterName(name);

        String email = emailField.getText();
        boolean validEmail = InputValidators.isValidEmail(email);

        String password = passwordField.getText();
        boolean validPassword = InputValidators.isAtLeastEightChars(password);

        if (!validName) {
            errorLabel.setText(strings.get("nameError"));
        } else if (!validEmail) {
            errorLabel.setText(strings.get("emailError"));
        } else if (!validPassword) {
            errorLabel.setText(strings.get("passwordError"));
        }

        boolean invalid = !validName || !validEmail || !validPassword;
        errorLabel.setVisible(invalid);
        completeButton.setDisabled(invalid);

        // The dialog is recentred because the label's text and visibility may have just changed.
        dialog.scheduleRecenter();
    }

    /**
     * When buildFilter returns null for the code, the builder is left untouched, so the default
     * Filter set in changeEmail stays.
     */
    private void applyReferral(EmailChange.Builder builder) {
        String code = referralCodeField.getText();
        Filter premiumInfo = QuestFilters.buildFilter(code);

        if (premiumInfo != null) {
            builder.setReferral(premiumInfo);
        }
    }

    private void showProgressDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistrationDialog");
        Skin skin = assets.getSkin();

        progressDialog = new AppDialog(strings.get("title"), skin);
        progressDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        progressDialog.show(backgroundStage);
    }

    /**
     * Replaces the progress dialog's content with the message and a close button. Closing only
     * hides the dialog; the form keeps what was entered, so the player can try again.
     */
    private void showError(String message) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistrationDialog");
        Skin skin = assets.getSkin();

        Label label = ActorTint.tintWine(ActorWrapper.wrap(new Label(message, skin, "small")));
        label.setName("dialogErrorLabel");
        ActionButton button = ButtonFactory.makeBigButton(strings.get("close"), skin);
        button.setName("closeButton");

        Table table = progressDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).prefWidth(302).row();
        table.add(button).padTop(4).row();
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                progressDialog.hide();
            }
        });
    }

    /**
     * Same layout as showError but with an ivory-tinted message. Its close button moves to
     * getNextScreen2, which is CharacterListScreen.
     */
    private void showSuccess() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistrationDialog");
        Skin skin = assets.getSkin();

        Label label = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("success"), skin, "small")));
        label.setName("successLabel");
        ActionButton button = ButtonFactory.makeBigButton(strings.get("close"), skin);
        button.setName("closeButton");

        Table table = progressDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).prefWidth(302).row();
        table.add(button).padTop(4).row();
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(getNextScreen2());
            }
        });
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistration");
        return strings.get("title");
    }

    @Override
    void fillContent(Table contentTable) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "CompleteRegistration");

        // One shared listener revalidates on changes to the name, email and password. The referral
        // field has no listener, so its content never affects the button.
        ChangeListener validationListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                validateInput(strings);
            }
        };

        nameField = TextFieldFactory.createTextField(assets);
        // Prefilled with the current character name; submit compares against it to decide whether
        // a rename is needed.
        nameField.setText(getPlayerName());
        nameField.addListener(validationListener);
        nameField.setName("playerNameTextField");

        emailField = new EmailTextField(emailValidator, skin);
        emailField.addListener(validationListener);
        emailField.setName("newEmailTextField");

        passwordField = TextFieldFactory.createPasswordField(assets);
        passwordField.addListener(validationListener);
        passwordField.setName("newPasswordTextField");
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

        Label errorLabelBase = new Label("", skin, "small");
        errorLabel = ActorTint.tintWine(ActorWrapper.wrap(errorLabelBase));
        errorLabel.setName("errorLabel");
        errorLabel.setVisible(false);

        completeButton = ButtonFactory.makeBigButton(strings.get("completeRegistration"), skin);
        completeButton.setName("completeRegistrationButton");
        // Stays disabled until a change event makes validateInput find all three fields valid.
        completeButton.setDisabled(true);

        Table form = new Table();
        form.add(new Label(strings.get("playerName"), skin, "small")).row();
        form.add(nameField).prefWidth(302).row();
        form.add(new Label(strings.get("newEmail"), skin, "small")).row();
        form.add(emailField).prefWidth(302).row();
        form.add(new Label(strings.get("newPassword"), skin, "small")).row();
        form.add(passwordFieldRow).prefWidth(302).row();
        form.add(errorLabel).prefWidth(302).row();
        form.add(completeButton).padTop(4).row();
        form.add(referralContainer).padTop(4).row();
        contentTable.add(form);

        // A click only asks for confirmation; the request itself goes out from submit.
        completeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmChange();
            }
        });

        // Swaps the button for the referral field. Nothing swaps it back.
        addReferralCodeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                referralContainer.setActor(referralTable);
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return CharacterListScreen.class;
    }

    @Override
    Image createIcon() {
        return null;
    }
}
