/*
 * Lets a user ask the server to start account recovery for an email address. fillContent builds
 * the email form, and each edit revalidates it; the recover button is enabled only for a valid
 * address. A click opens a fresh server connection, sends the encrypted email, adds a StateTracker
 * watcher for the RECOVER_ACCOUNT response and shows a waiting dialog. The watcher then replaces
 * the waiting text with the outcome in that same dialog. A second button goes straight to
 * RecoveryCodeScreen.
 */
package app.screens;

import app.core.StateTracker;

import app.net.ApiClient;
import app.net.ServerConnector;

import app.client.GameSettings;

import app.ui3.ChainedHorizontalGroup;

import app.sync.ClientInfoProvider;

import app.util.LocalizedStrings;

import app.proto.ServerMessage;
import app.proto.ClientMessage;
import app.proto.ServerMessage.RecoverAccountRequest;
import app.proto.ServerMessage.RecoverResult;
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

import app.ui3.ActionButton;
import app.ui3.ButtonFactory;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;

import ui.EmailTextField;

import app.assets.Assets;

import app.config.ClientVersion;
import app.client.ServerInfo;

public class AccountRecoveryScreen extends DialogScreenPanel {
	private EmailTextField emailField;
	private Label emailErrorLabel;
	private ActionButton recoverButton;
	private AppDialog statusDialog;
	/**
	 * Null until the first submit, so render skips polling before then. Each later submit replaces
	 * it with a tracker for the new connection.
	 */
	private StateTracker request;
	private final ServerConnector connector;
	private final app.platform.ApiClient sessionFactory;
	private final GameSettings tokenProvider;

	/**
	 * The three collaborators are read once from the screen context. connector opens a connection
	 * at submit time, and the other two feed the ClientInfoProvider and the email field.
	 */
	public AccountRecoveryScreen(Assets assets, StageConfig uiContext, ScreenContext sc) {
		super(assets, uiContext, sc);
		this.connector = sc.getInput();
		this.sessionFactory = sc.getSettings().getApiClient();
		this.tokenProvider = sc.getRenderer();
	}

	/**
	 * Turns the server's recovery status into a message inside statusDialog, which
	 * showWaitingDialog created during the same submit. Every status other than SUCCESSFUL counts
	 * as an error and tints the text. Any status outside the three handled ones uses the
	 * unknownError string.
	 */
	private void showRecoverResult(RecoverResult entity) {
		LocalizedStrings ls = new LocalizedStrings(assets, "RecoverAccountDialog");
		Skin skin = assets.getSkin();
		boolean error = entity.getStatus() != RecoverResult.Status.SUCCESSFUL;
		String msg;
		switch (entity.getStatus()) {
		case SUCCESSFUL:
			msg = ls.get("success");
			break;
		case INVALID_EMAIL:
			msg = ls.get("invalidEmail");
			break;
		case EMAIL_SENT_ALREADY:
			msg = ls.get("emailAlreadySent");
			break;
		default:
			msg = ls.get("unknownError");
			break;
		}
		Label messageLabel = ActorTint.tintConditional(error, new Label(msg, skin, "small"));
		messageLabel.setName("messageLabel");
		Table content = statusDialog.getUpdatedContentTable();
		// Clears the waiting text so only the outcome remains.
		content.clearChildren();
		content.add(messageLabel).row();
		ActionButton close = ButtonFactory.makeBigButton(ls.get("close"), skin);
		close.setName("closeButton");
		statusDialog.button(close);
		// Only a success gives the close button a listener that moves on to RecoveryCodeScreen.
		if (error) {
		} else {
			close.addListener(new ActionClickListener() {
				@Override
				public void onClick() {
					setNextScreen(RecoveryCodeScreen.class);
				}
			});
		}
	}

	/**
	 * Runs on every email field change. The error label's visibility and the button's disabled
	 * state both come from the same validity result, so the button can be pressed only while the
	 * label is hidden.
	 */
	private void updateEmailState() {
		boolean valid = InputValidators.isValidEmail(emailField.getText());
		emailErrorLabel.setVisible(!valid);
		recoverButton.setDisabled(!valid);
	}

	/**
	 * Passed to the provider as a lambda, so the id is read each time the provider invokes it, not
	 * when the provider is built.
	 */
	private String getSessionToken() {
		return tokenProvider.getRequiredId();
	}

	private void submitRecovery() {
		ServerInfo si = assets.get("server", ServerInfo.class);
		ClientVersion cv = assets.get("version", ClientVersion.class);
		AccountRecoveryScreen self = this;
		ClientInfoProvider cip = new ClientInfoProvider(cv, sessionFactory,
				() -> self.getSessionToken());
		// Each submit connects anew and installs the connection on connector before encrypting,
		// because the codec below comes from this session's security object.
		ApiClient session = connector.connect(si, cv);
		connector.setConnection(session);
		session.setClientInfoProvider(cip);
		// String.getBytes() here uses the platform default charset.
		byte[] email = session.getSecurity().getCodec().encrypt(emailField.getText().getBytes());
		ClientMessage.Builder builder = //
				ClientMessage.newBuilder().setRecoverAccount(RecoverAccountRequest.newBuilder()//
						.setEmail(ByteString.copyFrom(email)));
		session.send(builder.build());
		// From here on, render polls this tracker every frame. Errors open the connection error
		// dialog that leads to EntranceScreen.
		request = new StateTracker(session);
		request.addWatcher(new StateTracker.Watcher(Response.Type.RECOVER_ACCOUNT) {
			@Override
			protected void onChange(Response entity) {
				showRecoverResult(entity.getRecoverResult());
			}
		});
		// This must run within this call, because the watcher writes into statusDialog and it is
		// assigned here.
		showWaitingDialog();
	}

	private void showWaitingDialog() {
		LocalizedStrings ls = new LocalizedStrings(assets, "RecoverAccountDialog");
		Skin skin = assets.getSkin();
		// Replaces any earlier dialog reference, so a result is written into the newest dialog.
		statusDialog = new AppDialog(ls.get("title"), skin);
		statusDialog.text(new Label(ls.get("pleaseWait"), skin, "small"));
		statusDialog.show(backgroundStage);
	}

	@Override
	String getTitle() {
		LocalizedStrings ls = new LocalizedStrings(assets, "AccountRecovery");
		return ls.get("title");
	}

	@Override
	Image createIcon() {
		// This panel has no icon.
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
	void fillContent(Table ft) {
		LocalizedStrings ls = new LocalizedStrings(assets, "AccountRecovery");
		Skin skin = assets.getSkin();
		Label emailLabel = new Label(ls.get("email"), skin);
		emailField = new EmailTextField(sessionFactory, skin);
		emailField.setName("emailTextField");
		emailErrorLabel = ActorTint.tintWine(new Label(ls.get("emailError"), skin, "small"));
		emailErrorLabel.setName("emailErrorLabel");
		emailErrorLabel.setVisible(false);
		recoverButton = ButtonFactory.makeBigButton(ls.get("recoverAccount"), skin);
		recoverButton.setName("recoverAccountButton");
		// Starts disabled with the error hidden, and stays that way until the first change event
		// on the email field.
		recoverButton.setDisabled(true);
		Actor enterCodeButton = ButtonFactory.makeBigButton(ls.get("enterCode"), skin);
		enterCodeButton.setName("enterCodeButton");
		ChainedHorizontalGroup rowTable = new ChainedHorizontalGroup().withSpacing(4).addChild(recoverButton).addChild(enterCodeButton);

		ft.add(emailLabel).row();
		ft.add(emailField).prefWidth(302).row();
		ft.add(emailErrorLabel).row();
		ft.add(rowTable).row();

		emailField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateEmailState();
			}
		});
		recoverButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				submitRecovery();
			}
		});
		// Lets a user who already has a code skip the request step.
		enterCodeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setNextScreen(RecoveryCodeScreen.class);
			}
		});
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return LoginScreen.class;
	}
}
