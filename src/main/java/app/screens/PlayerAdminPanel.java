/*
 * An admin screen that fetches details for the account's selected character as soon as its content
 * is built. fillContent shows a wait line, hides the close button and sends an admin request
 * naming account.getSelectedName(). The watcher passes the ADMIN response to handleAdminResponse
 * and then shows the close button again. On success, PlayerDetailsBuilder renders the player data
 * into the inherited dialog. Other outcomes show either the out-of-sync dialog or an error line.
 */
package app.screens;

import app.core.StateTracker;

import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.stages.StageConfig;

import app.assets.Assets;

public class PlayerAdminPanel extends BaseAccountScreen {

    private final ApiClient connection;
    private final AccountSession account;
    /**
     * Built once per screen and reused when the response arrives.
     */
    private final PlayerDetailsBuilder resultHandler;

    public PlayerAdminPanel(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        this.account = context.getStore().get();
        this.connection = context.getInput().getConnection();
        this.resultHandler = new PlayerDetailsBuilder(assets);
    }

    private void handleAdminResponse(ServerMessage.WatchResponse watchResponse) {
        if (watchResponse.getStatus() == ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL) {
            // The builder is handed the inherited dialog, so it decides how the content is laid
            // out there.
            resultHandler.show(watchResponse.getPlayerData(), dialog);
        } else if (watchResponse.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC) {
            // On out of sync, the wait text in the dialog stays unchanged.
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else {
            AdminResponseText labels = new ProtoTypeLabelLoader(assets, "AdminResponse");
            Skin skin = assets.getSkin();
            // Any other status is shown by its label from the "AdminResponse" loader, tinted wine,
            // replacing the wait text.
            Label label = ActorTint.tintWine(new Label(labels.getLabel(watchResponse.getStatus()), skin, "small"));
            label.setName("errorLabel");

            Table contentTable = dialog.getUpdatedContentTable();
            contentTable.clearChildren();
            contentTable.add(label).row();
        }
    }

    private void sendAdminRequest(String characterName) {
        // Uses the same envelope as the other admin requests: PlayerTarget inside AdminCommand
        // inside AdminRequest with the encrypted session key, wrapped in a ClientMessage.
        byte[] encryptedKey = connection.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());

        ServerMessage.AdminCommand.PlayerTarget target = ServerMessage.AdminCommand.PlayerTarget.newBuilder()
                .setName(characterName)
                .build();
        ServerMessage.AdminCommand command = ServerMessage.AdminCommand.newBuilder()
                .setPlayer(target)
                .build();
        ServerMessage.AdminRequest request = ServerMessage.AdminRequest.newBuilder()
                .setSessionKey(com.google.protobuf.ByteString.copyFrom(encryptedKey))
                .setCommand(command)
                .build();
        ClientMessage wrapper = ClientMessage.newBuilder()
                .setAdmin(request)
                .build();
        connection.send(wrapper);

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN) {
            @Override
            protected void onChange(ServerMessage.Response state) {
                handleAdminResponse(state.getAdminResponse());
                // Runs after every outcome, including out of sync, so the close button reappears
                // once the server has answered.
                setCloseVisible(true);
            }
        });
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "PlayerAdminEntries").get("title");
    }

    @Override
    void fillContent(Table contentTable) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "PlayerAdminEntries");

        contentTable.add(new Label(strings.get("pleaseWait"), skin, "small"));

        // the close button stays hidden until the server answers
        setCloseVisible(false);
        // The request goes out while the content is still being built, with no user input needed.
        sendAdminRequest(account.getSelectedName());
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Closing leads to CharacterListScreen.
        return CharacterListScreen.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }
}
