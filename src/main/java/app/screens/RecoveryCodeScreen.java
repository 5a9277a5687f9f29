/*
 * Completes account recovery by sending an email, a recovery code and a new password to the
 * server. Any change to the three fields reruns one validation, which shows the first failing
 * field's message and enables the recover button only when all three pass. A click opens a fresh
 * connection, encrypts the email and code, hashes and then encrypts the password, sends a
 * CHANGE_PASSWORD request and shows a waiting dialog. render polls the StateTracker and shows the
 * connection error dialog on failure, while the watcher puts the result into the waiting dialog.
 * On a successful result, the close button goes to LoginScreen.
 */
package app.screens;

import app.core.StateTracker;

import app.net.ApiClient;
import app.net.ServerConnector;

import app.client.GameSettings;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;
import app.input.ValidationBinder;

import app.sync.ClientInfoProvider;
import app.crypto.CryptoCodec;

import app.util.LocalizedStrings;

import app.proto.ServerMessage;
import app.proto.ServerMessage.ChangePasswordRequest;
import app.proto.ServerMessage.ChangePasswordRequest.Credentials;
import app.proto.ClientMessage;
import app.proto.ServerMessage.PasswordResult;
import app.proto.ServerMessage.Response;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.google.protobuf.ByteString;

import app.client.InputValidators;
import app.client.ActorTint;

import app.stages.StageConfig;

import app.ui3.PasswordRow;
import app.ui3.ActionButton;
import app.ui3.ButtonFactory;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;

import ui.EmailTextField;

import app.assets.Assets;

import app.config.ClientVersion;
import app.client.ServerInfo;

public class RecoveryCodeScreen extends DialogScreenPanel {
	private EmailTextField emailField;
	private TextInput codeField;
	private TextInput passwordField;
	private Label errorLabel;
	private ActionButton recoverButton;
	private AppDialog statusDialog;
	/**
	 * Null until the first submit, so render does nothing before then. Each submit replaces it.
	 */
	private StateTracker request;
	private final ServerConnector connector;
	private final app.platform.ApiClient sessionFactory;
	private final GameSettings tokenProvider;

	public RecoveryCodeScreen(Assets assets, StageConfig uiContext, ScreenContext sc) {
		super(assets, uiContext, sc);
		this.connector = sc.getInput();
		this.sessionFactory = sc.getSettings().getApiClient();
		this.tokenProvider = sc.getRenderer();
	}

	/**
	 * Every status except SUCCESSFUL counts as an error and tints the text. INVALID_AUTH has its
	 * own message, and any other status uses unknownError. The message is written into
	 * statusDialog, which showWaitingDialog created during the same submit.
	 */
	private void showRecoveryResult(PasswordResult entity) {
		LocalizedStrings ls = new LocalizedStrings(assets, "RecoveryCodeDialog");
		Skin skin = assets.getSkin();
		boolean error = entity.getStatus() != PasswordResult.Status.SUCCESSFUL;
		String msg;
		switch (entity.getStatus()) {
		case SUCCESSFUL:
			msg = ls.get("success");
			break;
		case INVALID_AUTH:
			msg = ls.get("invalidAuth");
			break;
		default:
			msg = ls.get("unknownError");
			break;
		}
		Label messageLabel = ActorTint.tintConditional(error, new Label(msg, skin, "small"));
		messageLabel.setName("messageLabel");
		Table content = statusDialog.getUpdatedContentTable();
		content.clearChildren();
		content.add(messageLabel).row();
		ActionButton close = ButtonFactory.makeBigButton(ls.get("close"), skin);
		close.setName("closeButton");
		statusDialog.button(close);
		// Only a success wires the close button to LoginScreen.
		if (error) {
		} else {
			close.addListener(new ActionClickListener() {
				@Override
				public void onClick() {
					setNextScreen(LoginScreen.class);
				}
			});
		}
	}

	/**
	 * Checks the fields in a fixed order, so only the first failing one is named. For example, a
	 * valid email, an invalid code and a failing password yield codeError. When all three pass,
	 * the label keeps its last text but is hidden, and the button is enabled.
	 */
	private void updateValidation(LocalizedStrings ls) {
		boolean emailValid = InputValidators.isValidEmail(emailField.getText());
		boolean codeValid = InputValidators.isValidBase32Key(codeField.getText());
		boolean passwordValid = InputValidators.isAtLeastEightChars(passwordField.getText());
		if (!emailValid) {
			errorLabel.setText(ls.get("emailError"));
		} else if (!codeValid) {
			errorLabel.setText(ls.get("codeError"));
		} else if (!passwordValid) {
			errorLabel.setText(ls.get("passwordError"));
		}
		boolean error = !(emailValid && codeValid && passwordValid);
		errorLabel.setVisible(error);
		recoverButton.setDisabled(error);
	}

	/**
	 * Builds the same RecoveryCode strings that fillContent uses, for the callback bound to the
	 * code field.
	 */
	private void refreshValidation() {
		updateValidation(new LocalizedStrings(assets, "RecoveryCode"));
	}

	private String getSessionToken() {
		return tokenProvider.getRequiredId();
	}

	/**
	 * The codec comes from the new session, so the session must be connected and installed before
	 * anything is encrypted.
	 */
	private void submitRecovery() {
		ClientVersion cv = assets.get("version", ClientVersion.class);
		ServerInfo si = assets.get("server", ServerInfo.class);
		RecoveryCodeScreen self = this;
		ClientInfoProvider cip = new ClientInfoProvider(cv, sessionFactory,
				() -> self.getSessionToken());
		ApiClient session = connector.connect(si, cv);
		connector.setConnection(session);
		session.setClientInfoProvider(cip);
		CryptoCodec codec = session.getSecurity().getCodec();
		byte[] email = codec.encrypt(emailField.getText().getBytes());
		// The password is hashed first and the hash's bytes are then encrypted, so only the hash
		// is sent. The email and code are encrypted as typed, using String.getBytes() with the
		// platform default charset.
		byte[] hash = codec.hash(passwordField.getText().getBytes()).getBytes();
		byte[] newPassword = codec.encrypt(hash);
		byte[] code = codec.encrypt(codeField.getText().getBytes());
		// The email and code travel together as credentials, next to the new password.
		ClientMessage.Builder builder = //
				ClientMessage.newBuilder().setChangePassword(ChangePasswordRequest.newBuilder()//
						.setNewPassword(ByteString.copyFrom(newPassword))//
						.setCredentials(Credentials.newBuilder()//
								.setEmail(ByteString.copyFrom(email))//
								.setCode(ByteString.copyFrom(code))));
		session.send(builder.build());
		request = new StateTracker(session);
		request.addWatcher(new StateTracker.Watcher(Response.Type.CHANGE_PASSWORD) {
			@Override
			protected void onChange(Response entity) {
				showRecoveryResult(entity.getPasswordResult());
			}
		});
		// This must run within this call, because the watcher writes its result into the dialog
		// created here.
		showWaitingDialog();
	}

	private void showWaitingDialog() {
		LocalizedStrings ls = new LocalizedStrings(assets, "RecoveryCodeDialog");
		Skin skin = assets.getSkin();
		statusDialog = new AppDialog(ls.get("title"), skin);
		statusDialog.text(new Label(ls.get("pleaseWait"), skin, "small"));
		statusDialog.show(backgroundStage);
	}

	@Override
	String getTitle() {
		LocalizedStrings ls = new LocalizedStrings(assets, "RecoveryCode");
		return ls.get("title");
	}

	@Override
	Image createIcon() {
		return null;
	}

	@Override
	public void render() {
		super.render();
		if (request == null) {
			return;
		}
		Exception error = request.poll();
		if (error != null) {
			ConnectionStatusDialogs.showErrorDialog(this,
					EntranceScreen.class, assets, error);
		}
	}

	@Override
	protected void fillContent(Table ft) {
		LocalizedStrings ls = new LocalizedStrings(assets, "RecoveryCode");
		Skin skin = assets.getSkin();
		Label emailLabel = new Label(ls.get("email"), skin);
		emailField = new EmailTextField(sessionFactory, skin);
		emailField.setName("emailTextField");
		Label codeLabel = new Label(ls.get("code"), skin);
		codeField = TextFieldFactory.createTextField("", assets);
		codeField.setName("codeTextField");
		Label passwordLabel = new Label(ls.get("password"), skin);
		passwordField = TextFieldFactory.createPasswordField(assets);
		passwordField.setName("passwordTextField");
		Actor passwordRow = PasswordRow.create(assets, passwordField);
		// Starts empty and hidden; updateValidation supplies its text.
		errorLabel = ActorTint.tintWine(new Label("", skin, "small"));
		errorLabel.setName("errorLabel");
		errorLabel.setVisible(false);
		recoverButton = ButtonFactory.makeBigButton(ls.get("recover"), skin);
		recoverButton.setName("recoverButton");
		// Stays disabled until a change event finds all three checks passing.
		recoverButton.setDisabled(true);
		ft.add(emailLabel).row();
		ft.add(emailField).prefWidth(302).row();
		ft.add(ActorWrapper.wrap(codeLabel)).prefWidth(302).row();
		ft.add(codeField).prefWidth(302).row();
		ft.add(passwordLabel).row();
		ft.add(passwordRow).prefWidth(302).row();
		ft.add(errorLabel).row();
		ft.add(recoverButton).row();

		final LocalizedStrings ls2 = ls;
		// One listener is shared by all three fields, so editing any of them revalidates the whole
		// form.
		ChangeListener cl = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateValidation(ls2);
			}
		};
		emailField.addListener(cl);
		codeField.addListener(cl);
		passwordField.addListener(cl);

		recoverButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				submitRecovery();
			}
		});

		RecoveryCodeScreen self = this;
		// Also registers refreshValidation as the code field's callback, together with the base32
		// key check.
		ValidationBinder.bind(codeField, () -> self.refreshValidation(),
				InputValidators::isValidBase32Key);
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return AccountRecoveryScreen.class;
	}
}
