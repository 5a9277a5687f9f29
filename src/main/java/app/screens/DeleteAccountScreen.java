/*
 * Lets the player delete the account, or undo a pending deletion when the session holds a nonzero
 * deletion time. That flag picks the info text and button in fillContent, the undelete field of
 * the request, and the result message and next screen. Pressing the button sends the request,
 * registers a watcher for the reply and opens a wait dialog, whose content the reply handler then
 * replaces with a success or error message and a close button.
 */
package app.screens;

import app.core.StateTracker;

import app.session.AccountSession;

import app.stages.StageConfig;

import app.net.ApiClient;

import app.util.BoostNames;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.google.protobuf.ByteString;

import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.client.ActorTint;

import app.assets.Assets;

public class DeleteAccountScreen extends BaseAccountScreen {
	private final AccountSession model;
	private final ApiClient apiClient;

	/**
	 * Set by showPendingDialog and reused by both reply handlers to replace the wait text with the
	 * result.
	 */
	private AppDialog dialog;

	public DeleteAccountScreen(Assets assets, StageConfig navigator, ScreenContext context) {
		super(assets, navigator, context);
		model = context.getStore().get();
		apiClient = context.getInput().getConnection();
	}

	@Override
	Image createIcon() {
		Texture texture = assets.get("image/account_actions/delete_account.png", Texture.class);
		return new Image(texture);
	}

	@Override
	String getTitle() {
		LocalizedStrings strings = new LocalizedStrings(assets, "DeleteAccount");
		return strings.get("title");
	}

	private void deleteAccount() {
		final byte[] payload = apiClient.getSecurity().getCodec().encrypt(model.getLoginKey().toByteArray());
		// A nonzero deletion time means a deletion is pending, so the same button asks to
		// undelete.
		boolean isDeleted = model.getDeletionTimeMillis() != 0;
		ClientMessage request = ClientMessage.newBuilder().setDeleteAccount(ServerMessage.DeleteAccountRequest.newBuilder().setPayload(ByteString.copyFrom(payload)).setUndelete(isDeleted)).build();
		apiClient.send(request);
		errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.DELETE_ACCOUNT) {
			@Override
			protected void onChange(ServerMessage.Response response) {
				onDeleteResponse(response.getDeleteResponse());
			}
		});
		// The wait dialog opens after the request is sent and the watcher registered.
		showPendingDialog();
	}

	private void showDeleteResult() {
		LocalizedStrings strings = new LocalizedStrings(assets, "DeleteAccountDialog");
		Skin skin = assets.getSkin();
		final boolean isDeleted = model.getDeletionTimeMillis() != 0;

		// After a successful undelete the pending time is cleared in the session; the flag was
		// captured first, so the message and next screen still match what was done.
		if (isDeleted)
			model.setDeletionTimeMillis(0);

		Actor messageLabel = new Label(strings.get(isDeleted ? "undeleted" : "deleted"), skin, "small");
		messageLabel.setName("successLabel");
		Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
		closeButton.setName("closeButton");
		Table table = dialog.getUpdatedContentTable();
		table.clearChildren();
		table.add(messageLabel).row();
		table.add(closeButton).padTop(4).row();
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// After an undelete the player returns to the character list; after a deletion, to
				// the entrance screen.
				setNextScreen(isDeleted ? CharacterListScreen.class : EntranceScreen.class);
			}
		});
	}

	private void onDeleteResponse(ServerMessage.DeleteResponse response) {
		if (response.getStatus() == ServerMessage.DeleteResponse.Status.OUT_OF_SYNC) {
			ConnectionStatusDialogs.showOutOfSync(this, assets);
			return;
		}

		if (response.getStatus() == ServerMessage.DeleteResponse.Status.SUCCESSFUL) {
			showDeleteResult();
			return;
		}

		LocalizedStrings strings = new LocalizedStrings(assets, "DeleteAccountDialog");
		Skin skin = assets.getSkin();
		// Any status other than out of sync or success is turned into a string key from its
		// numeric value.
		String errorKey = BoostNames.keyOf(response.getStatus().getNumber());
		Label message = ActorTint.tintWine(new Label(strings.get(errorKey), skin, "small"));
		message.setName("errorLabel");
		Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
		closeButton.setName("closeButton");
		Table table = dialog.getUpdatedContentTable();
		table.clearChildren();
		table.add(message).row();
		table.add(closeButton).padTop(4).row();
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// Closing an error only hides the dialog, so the player stays on this screen and
				// can try again.
				dialog.hide();
			}
		});
	}

	private void showPendingDialog() {
		LocalizedStrings strings = new LocalizedStrings(assets, "DeleteAccountDialog");
		Skin skin = assets.getSkin();
		dialog = new AppDialog(strings.get("title"), skin);
		dialog.setName("deleteAccountDialog");
		dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
		dialog.show(backgroundStage);
	}

	@Override
	void fillContent(Table table) {
		LocalizedStrings strings = new LocalizedStrings(assets, "DeleteAccount");
		Skin skin = assets.getSkin();
		final boolean isDeleted = model.getDeletionTimeMillis() != 0;
		Label info = new Label(strings.get(isDeleted ? "undeleteInfo" : "deleteInfo"), skin, "small");
		info.setName("infoLabel");
		// The undelete action uses a sensitive button and the delete action a destructive one,
		// matching the info text chosen above.
		Actor deleteButton = isDeleted ? ButtonFactory.makeBigSensitiveButton(strings.get("undelete"), skin) : ButtonFactory.makeBigDestructiveButton(strings.get("delete"), skin);
		deleteButton.setName("deleteButton");
		deleteButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				deleteAccount();
			}
		});
		table.add(ActorTint.tintIvory(ActorWrapper.wrap(info))).prefWidth(302).row();
		table.add(deleteButton).padTop(4).row();
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return AccountActionsPanel.class;
	}
}
