/*
 * Lets a logged-in player change the account password. fillContent builds three password rows and
 * a button that validatePasswords enables only while the new password passes the length check and
 * is repeated exactly; a click calls sendPasswordChange. That method sends the encrypted login key
 * with the hashed and encrypted old and new passwords, opens a waiting dialog and registers a
 * watcher, so the CHANGE_PASSWORD reply reaches onPasswordChangeResult, which replaces the dialog
 * text with the outcome.
 */
package app.screens;

import app.core.StateTracker;

import app.crypto.CryptoCodec;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.LocalizedStrings;

import app.input.TextFieldFactory;
import app.input.TextInput;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.client.ActorTint;
import app.client.InputValidators;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.PasswordRow;

import app.assets.Assets;

public class ChangePasswordScreen extends BaseAccountScreen {
    private final ApiClient client;
    private final AccountSession profile;
    private TextInput currentPasswordField;
    private TextInput passwordField;
    private TextInput repeatPasswordField;
    private Label passwordErrorLabel;
    private ActionButton changePasswordButton;
    /**
     * Assigned when a request is sent and reused by onPasswordChangeResult to show the outcome.
     */
    private AppDialog dialog;

    public ChangePasswordScreen(Assets assets, app.stages.StageConfig screenManager, ScreenContext context) {
        super(assets, screenManager, context);
        client = context.getInput().getConnection();
        profile = context.getStore().get();
    }

    private void sendPasswordChange() {
        CryptoCodec codec = client.getSecurity().getCodec();
        byte[] encryptedKey = codec.encrypt(profile.getLoginKey().toByteArray());
        // Each password is hashed by the codec, and the hash's bytes are then encrypted before
        // going into the request.
        byte[] encodedOld = codec.encrypt(codec.hash(currentPasswordField.getText().getBytes()).getBytes());
        byte[] encodedNew = codec.encrypt(codec.hash(passwordField.getText().getBytes()).getBytes());

        // The login key and old password travel together in Credentials; the new password sits
        // beside them in the request.
        ServerMessage.ChangePasswordRequest request = ServerMessage.ChangePasswordRequest.newBuilder()
                .setNewPassword(com.google.protobuf.ByteString.copyFrom(encodedNew))
                .setCredentials(ServerMessage.ChangePasswordRequest.Credentials.newBuilder()
                        .setKey(com.google.protobuf.ByteString.copyFrom(encryptedKey))
                        .setOldPassword(com.google.protobuf.ByteString.copyFrom(encodedOld)))
                .build();

        client.send(ClientMessage.newBuilder().setChangePassword(request).build());

        LocalizedStrings strings = new LocalizedStrings(assets, "ChangePasswordDialog");
        Skin skin = assets.getSkin();
        // The waiting dialog is shown before the watcher is registered, and it is the dialog the
        // result handler rewrites.
        dialog = new AppDialog(strings.get("title"), skin);
        dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog.show(backgroundStage);

        // Handle the server's reply to the password change request
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CHANGE_PASSWORD) {
            @Override
            protected void onChange(ServerMessage.Response update) {
                onPasswordChangeResult(update.getPasswordResult());
            }
        });
    }

    private void onPasswordChangeResult(ServerMessage.PasswordResult result) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangePasswordDialog");
        Skin skin = assets.getSkin();
        // Every status other than SUCCESSFUL counts as an error, which decides the tint of the
        // message.
        boolean error = result.getStatus() != ServerMessage.PasswordResult.Status.SUCCESSFUL;
        String text;
        // INVALID_AUTH gets its own message; any status not listed falls to unknownError.
        switch (result.getStatus()) {
            case SUCCESSFUL:
                text = strings.get("success");
                break;
            case INVALID_AUTH:
                text = strings.get("invalidPassword");
                break;
            default:
                text = strings.get("unknownError");
        }
        Label message = ActorTint.tintConditional(error, new Label(text, skin, "small"));
        message.setName("messageLabel");
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(message).row();
        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        // The close button is added as a dialog button rather than into the cleared content table,
        // and no screen change follows, even on success.
        dialog.button(closeButton);
    }

    private void validatePasswords(LocalizedStrings strings) {
        // The length error takes precedence: a new password rejected by isAtLeastEightChars shows
        // passwordError even if the repeat differs, while an accepted one with a differing repeat
        // shows repeatPasswordError.
        boolean passwordValid = InputValidators.isAtLeastEightChars(passwordField.getText());
        boolean repeatValid = repeatPasswordField.getText().equals(passwordField.getText());
        if (!passwordValid) {
            passwordErrorLabel.setText(strings.get("passwordError"));
        } else if (!repeatValid) {
            passwordErrorLabel.setText(strings.get("repeatPasswordError"));
        }
        // When both checks pass the label keeps its old text but is hidden, and the button is
        // enabled.
        passwordErrorLabel.setVisible(!passwordValid || !repeatValid);
        changePasswordButton.setDisabled(!(passwordValid && repeatValid));
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "ChangePassword").get("title");
    }

    @Override
    void fillContent(Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangePassword");
        Label currentPasswordLabel = new Label(strings.get("currentPassword"), skin);
        Label passwordLabel = new Label(strings.get("password"), skin);
        Label repeatPasswordLabel = new Label(strings.get("repeatPassword"), skin);
        currentPasswordField = TextFieldFactory.createPasswordField(assets);
        currentPasswordField.setName("currentPasswordTextField");
        // One listener is shared by the new and repeat fields so editing either rechecks both; the
        // current-password field has none and is not read by validatePasswords, so it never
        // affects the button.
        ChangeListener passwordListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent changed, Actor actor) {
                validatePasswords(strings);
            }
        };
        passwordField = TextFieldFactory.createPasswordField(assets);
        passwordField.addListener(passwordListener);
        passwordField.setName("passwordTextField");
        repeatPasswordField = TextFieldFactory.createPasswordField(assets);
        repeatPasswordField.addListener(passwordListener);
        repeatPasswordField.setName("repeatPasswordTextField");
        passwordErrorLabel = ActorTint.tintWine(new Label("", skin, "small"));
        passwordErrorLabel.setName("passwordErrorLabel");
        passwordErrorLabel.setVisible(false);
        changePasswordButton = ButtonFactory.makeBigButton(strings.get("changePassword"), skin);
        changePasswordButton.setName("changePasswordButton");
        // Stays disabled until an edit makes validatePasswords pass.
        changePasswordButton.setDisabled(true);
        Actor currentPasswordRow = PasswordRow.create(assets, currentPasswordField);
        Actor passwordRow = PasswordRow.create(assets, passwordField);
        Actor repeatPasswordRow = PasswordRow.create(assets, repeatPasswordField);
        ChainedHorizontalGroup buttons = (new ChainedHorizontalGroup()).withSpacing(4.0F).addChild(changePasswordButton);
        Table table = new Table();
        table.add(currentPasswordLabel).row();
        table.add(currentPasswordRow).prefWidth(302.0F).row();
        table.add(passwordLabel).row();
        table.add(passwordRow).prefWidth(302.0F).row();
        table.add(repeatPasswordLabel).row();
        table.add(repeatPasswordRow).prefWidth(302.0F).row();
        table.add(passwordErrorLabel).row();
        table.add(buttons).padTop(4.0F).row();
        content.add(table);
        // Sends straight away, with no confirmation step.
        changePasswordButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sendPasswordChange();
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/change_password.png", Texture.class);
        return new Image(texture);
    }
}
