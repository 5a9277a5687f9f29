/*
 * Lets a signed-in account replace its email address. fillContent builds the form, and every edit
 * re-runs validateInputs, which enables the change button only when both emails are well formed
 * and differ and the password has at least eight characters. A click opens a confirmation dialog,
 * and confirming runs submitChange. submitChange checks the coin cost, sends an encrypted change
 * request, registers a watcher and opens a wait dialog. The watcher's callback, onChangeResponse,
 * rewrites that dialog's content with the outcome and, on success, updates the local session and
 * leads to the character list when the dialog is closed.
 */
package app.screens;

import app.assets.Assets;
import app.client.ActorTint;
import app.client.InputValidators;
import app.stages.StageConfig;
import app.crypto.CryptoCodec;
import ui.EmailTextField;
import app.filters.EmailInputFilter;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.net.ApiClient;
import app.proto.BenefitTemplate;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.session.AccountSession;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.ui.CoinDisplayFactory;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.PasswordRow;
import app.ui3.Separator;
import app.core.StateTracker;
import advertising.AdManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.google.protobuf.ByteString;

public class ChangeEmailScreen extends BaseAccountScreen {

    private final ApiClient network;
    private final AccountSession account;
    /**
     * Passed as the first constructor argument of the current-email text field; it is not
     * otherwise used in this class.
     */
    private final app.platform.ApiClient currentEmail;
    /**
     * Passed to StartupCheckTask when checking whether the account can pay for the change.
     */
    private final AdManager validator;
    private EmailTextField newEmailField;
    private EmailTextField currentEmailField;
    private TextInput passwordField;
    private Label errorLabel;
    private ActionButton changeButton;
    /**
     * Created by showPleaseWaitDialog and later reused by onChangeResponse, which replaces its
     * content instead of opening a second dialog.
     */
    private AppDialog waitDialog;

    public ChangeEmailScreen(Assets assets, StageConfig store, ScreenContext clientState) {
        super(assets, store, clientState);
        network = clientState.getInput().getConnection();
        account = clientState.getStore().get();
        currentEmail = clientState.getSettings().getApiClient();
        validator = clientState.getSettings().getAdManager();
    }

    /**
     * Formats the confirmation text with the new address and hands the request to the dialog's
     * confirm callback, so cancelling the dialog sends nothing.
     */
    private void confirmEmailChange() {
        LocalizedStrings localized = new LocalizedStrings(assets, "ChangeEmail");
        String message = Formatter.format(localized.get("pleaseConfirm"), newEmailField.getText());
        ConfirmDialogs.showConfirmText(backgroundStage, assets, message, this::submitChange);
    }

    private void submitChange() {
        StartupCheckTask task = new StartupCheckTask(assets, this::getStage,
                account, validator, this::setNextScreen);

        // Returns without sending anything when the check reports the account cannot pay; for a
        // free change the cost passed in is 0.
        if (!task.canAffordCoins(getCoinCost())) {
            return;
        }
        CryptoCodec codec = network.getSecurity().getCodec();

        byte[] accountId = account.getLoginKey().toByteArray();
        byte[] encryptedAccountId = codec.encrypt(accountId);

        String newEmail = newEmailField.getText();
        // The login key and the new address are encrypted separately with the session codec;
        // getBytes uses the platform default charset, so non-ASCII addresses are encoded according
        // to the platform.
        byte[] emailData = newEmail.getBytes();
        byte[] encryptedNewEmail = codec.encrypt(emailData);


        BenefitTemplate.EmailChange.Builder changeEmail =
                BenefitTemplate.EmailChange.newBuilder()
                        .setAccountId(ByteString.copyFrom(encryptedAccountId))
                        .setNewEmail(ByteString.copyFrom(encryptedNewEmail));

        fillPasswordFields(changeEmail);

        network.send(ClientMessage.newBuilder()
                .setChangeEmail(changeEmail)
                .build());

        // The watcher captures newEmail as it was read at submit time, so edits made to the field
        // while waiting do not change what saveEmail stores.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CHANGE_EMAIL) {
            @Override
            protected void onChange(ServerMessage.Response lastResponse) {
                onChangeResponse(lastResponse.getEmailChange(), newEmail);
            }
        });

        // The wait dialog must exist before a response is handled, because onChangeResponse writes
        // into its content table.
        showPleaseWaitDialog();
    }

    private Table buildCostSection(LocalizedStrings localized) {
        Skin skin = assets.getSkin();
        Label costLabel = new Label(localized.get("changeEmailCost"), skin, "small");
        Actor coinDisplay = CoinDisplayFactory.createCoinsActor(getCoinCost(), assets, CoinDisplayFactory.CoinType.SHOP_COINS);
        Table section = new Table();
        section.add(ActorTint.tintIvory(costLabel)).row();
        section.add(coinDisplay);
        return section;
    }

    /**
     * Cost in coins is 0 when the session flags a free change and 500 otherwise; the same value is
     * displayed, checked for affordability and deducted in saveEmail.
     */
    private int getCoinCost() {
        return account.isFreeEmailChange() ? 0 : 500;
    }

    private Table buildCredentialsSection(LocalizedStrings localized) {
        Skin skin = assets.getSkin();
        Label currentEmailLabel = new Label(localized.get("currentEmail"), skin, "small");
        Label currentPasswordLabel = new Label(localized.get("currentPassword"), skin, "small");
        Actor passwordRow = PasswordRow.create(assets, passwordField);

        Table credentials = new Table();
        credentials.add(currentEmailLabel).row();
        credentials.add(currentEmailField).prefWidth(302).row();
        credentials.add(currentPasswordLabel).padTop(4).row();
        credentials.add(passwordRow).prefWidth(302).row();
        return credentials;
    }

    /**
     * OUT_OF_SYNC goes straight to the connection dialog and leaves the wait dialog untouched;
     * every other status replaces the wait text.
     */
    private void onChangeResponse(BenefitTemplate.EmailChangeResponse emailChange, String email) {
        if (emailChange.getStatus() == BenefitTemplate.EmailChangeResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings localized = new LocalizedStrings(assets, "ChangeEmailDialog");
        Skin skin = assets.getSkin();

        boolean success = emailChange.getStatus() == BenefitTemplate.EmailChangeResponse.Status.SUCCESSFUL;

        // Local state changes only on SUCCESSFUL; EMAIL_IN_USE, INVALID_AUTH and any other status
        // change only the message shown.
        if (success) {
            saveEmail(email);
        }

        String text;

        switch (emailChange.getStatus()) {
            case SUCCESSFUL:
                text = localized.get("success");
                break;
            case EMAIL_IN_USE:
                text = localized.get("emailInUse");
                break;
            case INVALID_AUTH:
                text = localized.get("invalidCurrentCredentials");
                break;
            // Any status not matched above falls back to the generic unknown-error text.
            default:
                text = localized.get("unknownError");
                break;
        }
        Label messageLabel = new Label(text, skin, "small");
        Label toneLabel = ActorTint.tintConditional(!success, messageLabel);
        toneLabel.setName("messageLabel");
        Actor close = ButtonFactory.makeBigButton(localized.get("close"), skin);
        close.setName("closeButton");

        Table content = waitDialog.getUpdatedContentTable();
        content.clearChildren();

        content.add(toneLabel).row();
        content.add(close).padTop(4).row();
        // Closing hides the dialog either way, and only a successful change moves on to the
        // character list.
        close.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                waitDialog.hide();
                if (success) {
                    setNextScreen(CharacterListScreen.class);
                }
            }
        });
    }

    private void validateInputs(LocalizedStrings localized) {
        boolean validNewEmail = InputValidators.isValidEmail(newEmailField.getText());
        boolean validCurrentEmail = InputValidators.isValidEmail(currentEmailField.getText());
        boolean validPassword = InputValidators.isAtLeastEightChars(passwordField.getText());
        boolean emailsDiffer = !newEmailField.getText().equals(currentEmailField.getText());
        if (!validNewEmail || !validCurrentEmail || !emailsDiffer) {
            errorLabel.setText(localized.get("emailError"));
        } else if (!validPassword) {
            errorLabel.setText(localized.get("passwordError"));
        }

        // The flag is true when at least one check fails, which shows the label and disables the
        // button; when all checks pass, the label is hidden and its last text is left in place.
        boolean validInputs = !(validPassword && validNewEmail && validCurrentEmail && emailsDiffer);
        errorLabel.setVisible(validInputs);
        changeButton.setDisabled(validInputs);
    }

    private Stage getStage() {
        return backgroundStage;
    }

    /**
     * The password is hashed by the codec and the hash's bytes are encrypted. That one encrypted
     * value is set both as the new password hash and as the credentials password, next to the
     * encrypted current email.
     */
    private void fillPasswordFields(BenefitTemplate.EmailChange.Builder changeEmail) {
        CryptoCodec codec = network.getSecurity().getCodec();
        byte[] currentEmail = currentEmailField.getText().getBytes();
        byte[] encryptedEmail = codec.encrypt(currentEmail);
        String pHash = codec.hash(passwordField.getText().getBytes());
        byte[] password = pHash.getBytes();
        byte[] encryptedPassword = codec.encrypt(password);

        changeEmail.setNewPasswordHash(ByteString.copyFrom(encryptedPassword))
                .setCredentials(BenefitTemplate.EmailChange.Credentials.newBuilder()
                        .setEmail(ByteString.copyFrom(encryptedEmail))
                        .setPassword(ByteString.copyFrom(encryptedPassword)));
    }

    /**
     * Stores the dialog in waitDialog so the response handler can reuse it.
     */
    private void showPleaseWaitDialog() {
        LocalizedStrings localized = new LocalizedStrings(assets, "ChangeEmailDialog");
        Skin skin = assets.getSkin();

        waitDialog = new AppDialog(localized.get("title"), skin);
        waitDialog.text(new Label(localized.get("pleaseWait"), skin, "small"));
        waitDialog.show(backgroundStage);
    }

    /**
     * Applies a successful change to the session: it sets the new address, deducts the coins with
     * the change_email reason and clears the verified flag.
     */
    private void saveEmail(String email) {
        account.setEmail(email);
        account.getWallet().spendCoins(getCoinCost(), "change_email");
        account.setVerified(false);
    }

    @Override
    String getTitle() {
        LocalizedStrings localized = new LocalizedStrings(assets, "ChangeEmail");
        return localized.get("title");
    }

    @Override
    void fillContent(Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings localized = new LocalizedStrings(assets, "ChangeEmail");
        Label newEmailLabel = new Label(localized.get("newEmail"), skin, "small");
        ChangeListener listener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                validateInputs(localized);
            }
        };

        // The new-email field uses an EmailInputFilter; all three inputs share one listener, so
        // any edit revalidates the whole form.
        newEmailField = new EmailTextField(new EmailInputFilter(), skin);
        newEmailField.addListener(listener);
        newEmailField.setName("newEmailTextField");

        currentEmailField = new EmailTextField(currentEmail, skin);
        currentEmailField.addListener(listener);
        currentEmailField.setName("currentEmailTextField");

        passwordField = TextFieldFactory.createPasswordField(assets);
        passwordField.addListener(listener);
        passwordField.setName("currentPasswordTextField");

        errorLabel = ActorTint.tintWine(new Label("", skin, "small"));
        errorLabel.setName("errorLabel");
        errorLabel.setVisible(false);

        changeButton = ButtonFactory.makeBigButton(
                localized.get("changeEmail"), skin);
        changeButton.setName("changeEmailButton");
        // Starts disabled while the fields are empty; validateInputs enables it once every check
        // passes.
        changeButton.setDisabled(true);

        Table mainTable = new Table();
        mainTable.add(buildCostSection(localized)).row();
        mainTable.add(new Separator(skin)).growX().pad(10).row();
        mainTable.add(newEmailLabel).row();
        mainTable.add(newEmailField).prefWidth(302).row();
        mainTable.add(buildCredentialsSection(localized)).prefWidth(302).padTop(4).row();
        mainTable.add(errorLabel).row();
        mainTable.add(changeButton).padTop(4).row();
        content.add(mainTable);

        changeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmEmailChange();
            }
        });
    }

    /**
     * Reports the account actions panel as this screen's next screen.
     */
    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/change_email.png", Texture.class);
        return new Image(texture);
    }
}
