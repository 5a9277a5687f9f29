/*
 * Shows whether the logged-in account is linked to a Discord login, and lets the user change that
 * link, over the connection the screen context already holds. fillContent shows a wait message,
 * sends a GET_SOCIAL_ACCOUNT_INFO request and hides the close control. It stays hidden until the
 * watcher on errorTracker receives the answer, which draws either the linked login with an unlink
 * button or a link button. Linking opens the authorization page in the browser and asks the user
 * to paste a token into a dialog. Unlinking sends the same SET_SOCIAL_ACCOUNT_INFO request with an
 * empty token. A successful set updates the session's linked flag, and its close button reloads
 * this screen.
 */
package app.screens;

import app.core.StateTracker;

import app.crypto.CryptoCodec;

import app.net.ApiClient;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;
import app.input.ValidationBinder;

import app.util.LocalizedStrings;
import app.util.Platform;

import app.proto.ClientMessage;
import app.proto.ServerMessage.GetSocialAccountInfoRequest;
import app.proto.ServerMessage.Response;
import app.proto.ServerMessage.SetSocialAccountInfoRequest;
import app.proto.ServerMessage.GetSocialAccountInfoResponse;
import app.proto.ServerMessage.SetSocialAccountInfoResponse;
import app.proto.ServerMessage.SocialAccount;

import app.session.AccountSession;

import com.badlogic.gdx.graphics.Texture;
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

import app.assets.Assets;

public class DiscordScreen extends BaseAccountScreen {
	/**
	 * Holds whichever link or unlink dialog was opened last. linkWithToken and showLinkResult both
	 * work on this one.
	 */
	private AppDialog linkDialog;
	private final ApiClient connector;
	private final AccountSession sessionProvider;

	public DiscordScreen(Assets assets, StageConfig uiContext, ScreenContext sc) {
		super(assets, uiContext, sc);
		// Uses the connection already installed on the connector rather than opening a new one.
		this.connector = sc.getInput().getConnection();
		this.sessionProvider = sc.getStore().get();
	}

	/**
	 * Sends a link request for the given token. The account is identified by the session login
	 * key, encrypted with the connection's codec and carried in the request's email field.
	 * showUnlinkDialog calls this with an empty token to unlink. Each call adds another
	 * SET_SOCIAL_ACCOUNT_INFO watcher to the inherited errorTracker.
	 */
	private void sendSocialAccountInfo(String token) {
		CryptoCodec codec = connector.getSecurity().getCodec();
		byte[] gameToken = codec.encrypt(sessionProvider.getLoginKey().toByteArray());
		ClientMessage.Builder builder = //
				ClientMessage.newBuilder().setSetSocialAccountInfo(SetSocialAccountInfoRequest.newBuilder()//
						.setEmail(ByteString.copyFrom(gameToken))//
						.setProvider(SocialAccount.Provider.DISCORD)//
						.setToken(token));
		connector.send(builder.build());
		errorTracker.addWatcher(new StateTracker.Watcher(Response.Type.SET_SOCIAL_ACCOUNT_INFO) {
			@Override
			protected void onChange(Response entity) {
				showLinkResult(entity.getSetSocialAccountInfo());
			}
		});
	}

	/**
	 * Asks the server for the current link state, identifying the account by the same encrypted
	 * login key.
	 */
	private void requestSocialAccountInfo() {
		CryptoCodec codec = connector.getSecurity().getCodec();
		byte[] gameToken = codec.encrypt(sessionProvider.getLoginKey().toByteArray());
		ClientMessage.Builder builder = //
				ClientMessage.newBuilder().setGetSocialAccountInfo(GetSocialAccountInfoRequest.newBuilder()//
						.setEmail(ByteString.copyFrom(gameToken))//
						.setProvider(SocialAccount.Provider.DISCORD));
		connector.send(builder.build());
		errorTracker.addWatcher(new StateTracker.Watcher(Response.Type.GET_SOCIAL_ACCOUNT_INFO) {
			@Override
			protected void onChange(Response entity) {
				// Restores the close control that fillContent hid while the request was pending.
				setCloseVisible(true);
				showSocialAccountInfo(entity.getGetSocialAccountInfo());
			}
		});
	}

	private void showSocialAccountInfo(GetSocialAccountInfoResponse entity) {
		// OUT_OF_SYNC hands off to the out-of-sync dialog, and nothing is drawn here.
		if (entity.getResult() == GetSocialAccountInfoResponse.Result.OUT_OF_SYNC) {
			ConnectionStatusDialogs.showOutOfSync(this, assets);
			return;
		}

		LocalizedStrings ls = new LocalizedStrings(assets, "Discord");
		Skin skin = assets.getSkin();
		Actor errorLabel = ActorWrapper
				.wrap(new Label(ls.get("otherError"), skin, "small"));
		errorLabel.setName("otherErrorLabel");
		Table tl = dialog.getUpdatedContentTable();
		tl.clearChildren();
		// Any other non-success result still falls through to the linked or unlinked view, with
		// the error label above it. For example, a failed result with an empty login shows the
		// error and then the link button.
		if (entity.getResult() != GetSocialAccountInfoResponse.Result.SUCCESSFUL) {
			tl.add(ActorTint.tintWine(errorLabel)).prefWidth(302).row();
		}
		// An empty login means no account is linked.
		if (entity.getLogin().isEmpty()) {
			showUnlinkedState(tl, ls);
		} else {
			showLinkedState(tl, ls, entity);
		}
	}

	/**
	 * Maps the set result to a string key in the LinkDiscordDialog bundle, then replaces the
	 * linkDialog content with that message and a close button. OUT_OF_SYNC goes to the out-of-sync
	 * dialog before any of this. Any result other than the three named ones uses otherError.
	 */
	private void showLinkResult(SetSocialAccountInfoResponse entity) {
		if (entity.getResult() == SetSocialAccountInfoResponse.Result.OUT_OF_SYNC) {
			ConnectionStatusDialogs.showOutOfSync(this, assets);
			return;
		}
		LocalizedStrings ls = new LocalizedStrings(assets, "LinkDiscordDialog");
		Skin skin = assets.getSkin();
		boolean error = entity.getResult() != SetSocialAccountInfoResponse.Result.SUCCESSFUL;
		String id;
		switch (entity.getResult()) {
		case SUCCESSFUL:
			id = "successful";
			break;
		case ALREADY_ASSOCIATED:
			id = "alreadyAssociated";
			break;
		case EMAIL_MISMATCH:
			id = "emailMismatch";
			break;
		default:
			id = "otherError";
			break;
		}
		String msg = ls.get("" + id);
		Label label = new Label(msg, skin, "small");
		ActorTint.tintConditional(error, label);
		label.setName("responseLabel");
		Table content = linkDialog.getUpdatedContentTable();
		content.clearChildren();
		Actor closeButton = ButtonFactory.makeBigButton(ls.get("close"), skin);
		closeButton.setName("closeLinkDiscordDialogButton");
		content.add(ActorWrapper.wrap(label)).prefWidth(302).row();
		content.add(closeButton).padTop(4);
		final boolean failed = error;
		// Closing after a success reopens DiscordScreen, which fetches the link state again.
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				linkDialog.hide();
				if (failed) {
				} else {
					setNextScreen(DiscordScreen.class);
				}
			}
		});
		// Only a success changes the session's linked flag.
		if (error) {
		} else {
			updateLinkState(entity);
		}
	}

	private static void doNothing() {
	}

	/**
	 * Opens the provider's authorization page in the browser, then shows a dialog where the user
	 * pastes a token.
	 */
	private void showLinkDialog() {
		Platform.openUrl(//
				"https://discord.com/api/oauth2/authorize?response_type=token"
						+ "&client_id=YOUR_DISCORD_CLIENT_ID&scope=email%20identify"
						+ "&redirect_uri=https://www.game.example/discord-link");

		LocalizedStrings ls = new LocalizedStrings(assets, "LinkDiscordDialog");
		Skin skin = assets.getSkin();

		final TextInput tokenField = TextFieldFactory.createTextField("", assets);
		tokenField.setName("tokenTextField");
		ValidationBinder.bind(tokenField, () -> doNothing(),
				InputValidators::isAlphanumericToken);
		final ActionButton linkButton = ButtonFactory.makeBigButton(ls.get("link"), skin);
		linkButton.setName("linkAccountButton");
		linkButton.setDisabled(true);
		Actor closeButton = ButtonFactory.makeBigSecondaryButton(ls.get("close"), skin);
		Label label = ActorWrapper
				.wrap(new Label(ls.get("linkInfo"), skin, "small"));
		ActorTint.tintIvory(label);

		// Assigned here so that showLinkResult later writes into this dialog.
		linkDialog = new AppDialog(ls.get("title"), skin);
		Table content = linkDialog.getContentTable();
		content.add(label).prefWidth(302).row();
		content.add(tokenField).prefWidth(302).padTop(4).row();
		content.add(linkButton).padTop(4).row();
		content.add(closeButton).padTop(4).row();

		tokenField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The button is enabled for any non-empty text.
				linkButton.setDisabled(tokenField.getText().isEmpty());
			}
		});
		linkButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				linkWithToken(tokenField.getText());
			}
		});
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				linkDialog.hide();
			}
		});
		linkDialog.show(backgroundStage);
	}

	/**
	 * Swaps the dialog content for a wait message before sending. showLinkResult later clears it
	 * again to show the outcome.
	 */
	private void linkWithToken(String token) {
		Table table = linkDialog.getUpdatedContentTable();
		table.clearChildren();
		LocalizedStrings ls = new LocalizedStrings(assets, "LinkDiscordDialog");
		Skin skin = assets.getSkin();
		table.add(new Label(ls.get("pleaseWait"), skin, "small"));
		sendSocialAccountInfo(token);
	}

	/**
	 * Shows the linked login name and an unlink button, which opens the confirmation dialog.
	 */
	private void showLinkedState(Table ft, LocalizedStrings ls, GetSocialAccountInfoResponse entity) {
		Skin skin = assets.getSkin();
		Label unlinkLabel = ActorTint
				.tintIvory(new Label(entity.getLogin(), skin, "small"));
		unlinkLabel.setName("discordLoginLabel");
		Actor discordLogin = ActorWrapper
				.wrap(new Label(ls.get("discordLogin"), skin, "small"));
		Actor unlinkButton = ButtonFactory.makeBigDestructiveButton(ls.get("unlink"),
				skin);
		unlinkButton.setName("unlinkButton");
		ft.add(discordLogin).prefWidth(302).row();
		ft.add(unlinkLabel).row();
		ft.add(unlinkButton).padTop(4).row();
		unlinkButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				showUnlinkDialog();
			}
		});
	}

	/**
	 * Shows the explanatory text and a button that starts the link flow.
	 */
	private void showUnlinkedState(Table ft, LocalizedStrings ls) {
		Skin skin = assets.getSkin();
		Actor linkButton = ButtonFactory.makeBigButton(ls.get("link"), skin);
		linkButton.setName("linkButton");
		ft.add(ActorTint.tintIvory(ActorWrapper
				.wrap(new Label(ls.get("linkInfo"), skin, "small")))).prefWidth(302)
				.row();
		ft.add(linkButton).padTop(4).row();
		linkButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				showLinkDialog();
			}
		});
	}

	/**
	 * Confirmation dialog for unlinking. It replaces linkDialog, so the result of the empty-token
	 * request lands in this dialog.
	 */
	private void showUnlinkDialog() {
		LocalizedStrings ls = new LocalizedStrings(assets, "LinkDiscordDialog");
		Skin skin = assets.getSkin();

		Actor unlinkButton = ButtonFactory.makeBigDestructiveButton(ls.get("unlink"),
				skin);
		unlinkButton.setName("unlinkAccountButton");
		Actor closeButton = ButtonFactory.makeBigSecondaryButton(ls.get("close"), skin);
		Label label = ActorTint.tintIvory(
				ActorWrapper.wrap(new Label(ls.get("unlinkInfo"), skin, "small")));

		linkDialog = new AppDialog(ls.get("title"), skin);
		Table content = linkDialog.getContentTable();
		content.add(label).prefWidth(302).row();
		content.add(unlinkButton).padTop(4).row();
		content.add(closeButton).padTop(4).row();

		unlinkButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Unlinking reuses the link request, sent with an empty token.
				linkWithToken("");
			}
		});
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				linkDialog.hide();
			}
		});
		linkDialog.show(backgroundStage);
	}

	/**
	 * A response with a non-empty login marks the session as linked, and an empty login clears the
	 * flag.
	 */
	private void updateLinkState(SetSocialAccountInfoResponse entity) {
		sessionProvider.setDiscordLinked(!entity.getLogin().isEmpty());
	}

	@Override
	String getTitle() {
		LocalizedStrings ls = new LocalizedStrings(assets, "Discord");
		return ls.get("title");
	}

	@Override
	Image createIcon() {
		Texture image = assets.get("image/account_actions/discord.png", Texture.class);
		return new Image(image);
	}

	@Override
	void fillContent(Table ft) {
		LocalizedStrings ls = new LocalizedStrings(assets, "Discord");
		Skin skin = assets.getSkin();
		ft.add(new Label(ls.get("pleaseWait"), skin, "small"));

		// The request goes out first. The close control stays hidden until the response arrives
		// and the watcher shows it again.
		requestSocialAccountInfo();
		setCloseVisible(false);
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return AccountActionsPanel.class;
	}
}
