/*
 * Manages the account's time-based one-time password. fillContent offers a set-new button and,
 * only when the account already has a password, an unset button. Setting up generates a secret and
 * shows it as a QR code of an otpauth URI, next to a code field. Confirming encrypts the secret
 * and the typed code, sends them with the encrypted login key, registers a watcher for the
 * server's reply and opens a wait dialog that the reply later rewrites with the result. The QR
 * pixmap and texture belong to this screen and are freed in dispose.
 */
package app.screens;

import app.session.AccountSession;
import app.assets.Assets;
import app.client.ActorTint;
import app.client.SecretGenerator;
import app.core.StateTracker;
import app.crypto.CryptoCodec;
import app.stages.StageConfig;
import app.widgets.ActorWrapper;
import app.net.ApiClient;
import app.proto.PaymentTypeInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.util.Formatter;
import app.client.InputValidators;
import app.util.LocalizedStrings;
import app.util.Platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.google.protobuf.ByteString;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class OneTimePasswordScreen extends BaseAccountScreen {

	private final ApiClient client;
	private final AccountSession account;
	private final SecretGenerator secretGenerator;
	private Texture qrTexture;
	private Pixmap qrPixmap;
	private AppDialog otpDialog;

	public OneTimePasswordScreen
			(Assets assets, StageConfig back, ScreenContext base) {

		this(assets, back, base, new SecretGenerator());
	}

	/**
	 * Encodes the data into a QR bit matrix requested at 200 by 200 and copies it pixel by pixel
	 * into an RGB pixmap, with set bits black and clear bits white. The pixmap takes the matrix's
	 * own width and height, not the requested size. One BitArray is reused for every row through
	 * getRow, so a 200-row code reads all its rows into the same buffer.
	 */
	private Pixmap createQrCode(String data) throws WriterException {
		int size = 200;
		BitMatrix matrix = new QRCodeWriter()
				.encode(data, BarcodeFormat.QR_CODE, size, size);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGB888);
		Color black = Color.BLACK;
		Color white = Color.WHITE;

		BitArray row = new BitArray(width);
		for (int y = 0; y < height; y++) {
			row = matrix.getRow(y, row);
			for (int x = 0; x < width; x++) {
				pixmap.setColor(row.get(x) ? black : white);
				pixmap.drawPixel(x, y);
			}
		}

		return pixmap;
	}

	// Name of the highest-level character, used as the authenticator label
	private String findAccountName() {
		PaymentTypeInfo.CharacterInfo max = null;
		for (PaymentTypeInfo.CharacterInfo character : this.account.getCharacters())
			if (max == null || max.getLevel() < character.getLevel())
				max = character;

		return max.getName();
	}

	/**
	 * OUT_OF_SYNC is handled by a separate dialog and skips the result view. Every other code
	 * rewrites the dialog created by showWaitDialog, so that dialog must exist first; any code
	 * besides SUCCESSFUL and OTP_MISMATCH shows the unknown-error text.
	 */
	private void showOtpResult(ServerMessage.OtpResponse response, boolean enabled) {
		if (response.getResultCode() == ServerMessage.OtpResponse.ResultCode.OUT_OF_SYNC) {
			ConnectionStatusDialogs.showOutOfSync(this, this.assets);
			return;
		}

		boolean isError =
				response.getResultCode() != ServerMessage.OtpResponse.ResultCode.SUCCESSFUL;

		LocalizedStrings strings = new LocalizedStrings(this.assets, "OneTimePasswordDialog");
		Skin skin = this.assets.getSkin();

		String messageText;
		switch (response.getResultCode()) {
			case SUCCESSFUL:
				messageText = strings.get("success");
				break;
			case OTP_MISMATCH:
				messageText = strings.get("passwordMismatch");
				break;
			default:
				messageText = strings.get("unknownError");
		}

		Label messageLabel = ActorTint.tintConditional(isError, new Label(messageText, skin, "small"));
		messageLabel.setName("messageLabel");
		ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
		closeButton.setName("closeButton");

		Table content = this.otpDialog.getUpdatedContentTable();
		content.clearChildren();
		content.add(ActorWrapper.wrap(messageLabel)).prefWidth(302).row();
		content.add(closeButton).padTop(4).row();

		// On an error the close button only hides the dialog, leaving this screen in place. On
		// success it records the new state on the account, true after a setup and false after an
		// unset, and moves to the next screen.
		boolean closeDialogOnly = isError;
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				if (closeDialogOnly) {
					OneTimePasswordScreen.this.otpDialog.hide();

				} else {
					OneTimePasswordScreen.this.account.setOneTimePasswordSet(enabled);
					setNextScreen(getNextScreen2());
				}
			}
		});
	}

	/**
	 * Each call generates a fresh secret and replaces the dialog's content with the setup view.
	 * The URI follows the standard otpauth key format with six digits, a 30-second period and
	 * SHA1.
	 */
	private void showSetupView() {
		LocalizedStrings strings = new LocalizedStrings(this.assets, "OneTimePassword");
		Skin skin = this.assets.getSkin();

		TextInput otpField = TextFieldFactory.createTextField(this.assets);
		otpField.setName("oneTimePasswordTextField");
		Label installLabel = ActorTint.tintIvory(new Label(strings.get("installInfo"), skin, "small"));
		ActionButton confirmButton = ButtonFactory.makeBigButton(strings.get("confirm"), skin);
		confirmButton.setDisabled(true);
		confirmButton.setName("confirmTextButton");

		String secret = this.secretGenerator.generateSecret();

		String uriFormat = "otpauth://totp/Skyrealm:%s?secret=%s&issuer=Skyrealm&algorithm=SHA1&digits=6&period=30";
		String uri = Formatter.format(uriFormat, findAccountName(), secret);

		try {
			this.qrPixmap = createQrCode(uri);
			this.qrTexture = new Texture(this.qrPixmap);

		} catch (WriterException e) {
			// If encoding fails, a plain 200-by-200 texture of the same format without any QR
			// content takes the code's place, so the layout keeps its size; qrPixmap stays null,
			// which dispose checks for.
			this.qrTexture = new Texture(200, 200, Pixmap.Format.RGB888);
		}

		Image qrImage = new Image(this.qrTexture);
		qrImage.setName("qrImage");

		Table content = this.dialog.getUpdatedContentTable();
		content.clearChildren();
		content.add(ActorWrapper.wrap(installLabel)).prefWidth(302).row();
		content.add(qrImage)
				.width(qrImage.getWidth()).height(qrImage.getHeight()).row();
		content.add(new Label(strings.get("oneTimePassword"), skin, "small")).padTop(4).row();
		content.add(otpField).prefWidth(302).row();
		content.add(confirmButton).padTop(4).row();

		// Clicking the QR image passes the whole URI, secret included, to Platform.copyText.
		qrImage.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				Platform.copyText(uri);
			}
		});

		otpField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Confirm stays disabled until InputValidators accepts the typed code.
				confirmButton.setDisabled(!InputValidators.isValidOneTimePassword(otpField.getText()));
			}
		});

		confirmButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				sendOtpCredentials(secret, otpField.getText());
			}
		});
	}

	/**
	 * Completes either kind of request by putting the account's login key, encrypted by the
	 * connection's codec, in the secret field, then sends it. The watcher works out what succeeded
	 * from the request itself: setup requests carry a username and unset requests carry none, so
	 * hasUsername yields the new enabled state.
	 */
	private void sendSetPassword(final ServerMessage.OtpRequest.Builder request) {
		byte encryptedAccountId[] =
				this.client.getSecurity().getCodec().encrypt(this.account.getLoginKey().toByteArray());

		ClientMessage envelope = ClientMessage.newBuilder()
				.setOtpRequest(request
						.setSecret(ByteString.copyFrom(encryptedAccountId))
				).build();
		this.client.send(envelope);

		this.errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.SET_ONE_TIME_PASSWORD) {
			@Override
			protected void onChange(ServerMessage.Response reply) {
				boolean enabled = request.hasUsername();
				showOtpResult(reply.getOtpResponse(), enabled);
			}
		});

		showWaitDialog();
	}

	/**
	 * The generated secret goes into the request's username field and the typed code into its
	 * password field, each encrypted separately with the same codec.
	 */
	private void sendOtpCredentials(String secret, String password) {
		CryptoCodec crypto = this.client.getSecurity().getCodec();
		byte encryptedUsername[] = crypto.encrypt(secret.getBytes());
		byte encryptedPassword[] = crypto.encrypt(password.getBytes());

		sendSetPassword(ServerMessage.OtpRequest.newBuilder()
				.setUsername(ByteString.copyFrom(encryptedUsername))
				.setPassword(ByteString.copyFrom(encryptedPassword)));
	}

	private void showWaitDialog() {
		LocalizedStrings strings = new LocalizedStrings(this.assets, "OneTimePasswordDialog");
		Skin skin = this.assets.getSkin();

		this.otpDialog = new AppDialog(strings.get("title"), skin);
		this.otpDialog.setName("oneTimePasswordDialog");
		this.otpDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
		this.otpDialog.show(this.backgroundStage);
	}

	// An empty request removes the one-time password
	private void sendUnsetPassword() {
		sendSetPassword(ServerMessage.OtpRequest.newBuilder());
	}

	/**
	 * Takes the secret generator as a parameter; the public constructor passes a new
	 * SecretGenerator.
	 */
	OneTimePasswordScreen
			(Assets assets, StageConfig back, ScreenContext base,
			 SecretGenerator secretGenerator) {

		super(assets, back, base);
		this.client = base.getInput().getConnection();
		this.account = base.getStore().get();
		this.secretGenerator = secretGenerator;
	}

	@Override
	String getTitle() {
		return new LocalizedStrings
				(this.assets, "OneTimePassword").get("title");
	}

	@Override
	public void dispose() {
		super.dispose();

		// Both objects may be null: nothing is created until the setup view runs, and the pixmap
		// stays null when QR encoding failed.
		if (this.qrTexture != null)
			this.qrTexture.dispose();

		if (this.qrPixmap != null)
			this.qrPixmap.dispose();
	}

	@Override
	void fillContent(Table content) {
		LocalizedStrings strings = new LocalizedStrings(this.assets, "OneTimePassword");
		Skin skin = this.assets.getSkin();

		Label infoLabel = ActorTint.tintIvory(new Label(strings.get("info"), skin, "small"));
		ActionButton setNewButton = ButtonFactory.makeBigButton(strings.get("setNew"), skin);
		setNewButton.setName("setNewTextButton");
		Actor unsetButton = ButtonFactory.makeBigDestructiveButton(strings.get("unset"), skin);
		unsetButton.setName("unsetTextButton");

		content.add(ActorWrapper.wrap(infoLabel)).prefWidth(302).row();
		content.add(new Separator(skin)).growX().pad(10).row();
		content.add(setNewButton).row();
		// The unset button is created and gets its listener in every case, but it is only placed
		// in the table when a password is already set.
		if (this.account.isOneTimePasswordSet())
			content.add(unsetButton).padTop(4).row();

		setNewButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				showSetupView();
			}
		});

		unsetButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				sendUnsetPassword();
			}
		});
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return AccountActionsPanel.class;
	}

	@Override
	Image createIcon() {
		Texture texture = this.assets.get
				("image/account_actions/set_one_time_password.png", Texture.class);
		return new Image(texture);
	}
}
