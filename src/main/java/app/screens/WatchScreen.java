/*
 * Lets an account holder ask to watch a named player. fillContent builds a player field, a
 * rewarded checkbox and a watch button. A click sends an admin watch command, carrying the
 * encrypted login key, over the login connection. It then shows a wait dialog and registers a
 * watcher for the ADMIN response. A successful reply with a character opens a game connection to
 * that character's host and sends a watch request before switching to GameSessionScreen. Other
 * outcomes show an out-of-sync notice, an offline message or an error label in the wait dialog.
 */
package app.screens;

import app.net.SecureChannel;

import app.net.ChannelWriter;
import app.net.ResponseChannel;

import app.platform.ApiClient;

import app.input.TextInput;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.google.protobuf.ByteString;

import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.proto.PaymentTypeInfo;

import app.messages.GameMessages;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;

import app.core.StateTracker;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.sync.ClientInfoProvider;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;

import app.config.ClientVersion;

import app.input.TextFieldFactory;

import app.assets.Assets;
import app.stages.StageConfig;
import app.session.AccountSession;

public class WatchScreen extends BaseAccountScreen {

    private final AccountSession settings;
    private final ApiClient apiClient;
    /**
     * The login connection, taken once in the constructor; the admin request is sent over it.
     */
    private final app.net.ApiClient channel;
    /**
     * Connector for the game-side connection opened in handleWatchSuccess.
     */
    private final ChannelWriter connection5;
    /**
     * Recreated on each watch click; the response handlers rewrite its content.
     */
    private AppDialog dialog4;
    private final GameSettings session;
    private TextInput playerField;
    private CenteredCheckBox rewardedBox;

    public WatchScreen(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
        settings = component.getStore().get();
        apiClient = component.getSettings().getApiClient();
        channel = component.getInput().getConnection();
        connection5 = component.getScreenFactory();
        session = component.getRenderer();
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Watch").get("title");
    }

    @Override
    void fillContent(Table table) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "Watch");
        playerField = TextFieldFactory.createTextField(assets);
        playerField.setName("playerTextField");
        rewardedBox = new CenteredCheckBox(strings.get("rewarded"), skin);
        rewardedBox.setName("rewardedStreamCheckBox");
        Actor actor = ButtonFactory.makeBigButton(strings.get("watch"), skin);
        actor.setName("watchButton");
        Table form = new Table();
        form.add(new Label(strings.get("player"), skin)).row();
        form.add(playerField).prefWidth(302).row();
        form.add(rewardedBox).padTop(4).row();
        form.add(actor).padTop(4).row();
        table.add(form);
        actor.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sendWatchRequest();
            }
        });
    }

    private void sendWatchRequest() {
        // The key is encrypted with the login connection's codec, and the player name is sent
        // exactly as typed.
        byte[] keyBytes = channel.getSecurity().getCodec().encrypt(settings.getLoginKey().toByteArray());
        ServerMessage.AdminRequest request = ServerMessage.AdminRequest.newBuilder()
                .setSessionKey(ByteString.copyFrom(keyBytes))
                .setCommand(ServerMessage.AdminCommand.newBuilder().setWatch(ServerMessage.AdminCommand.Watch.newBuilder().setPlayerName(playerField.getText())))
                .build();
        channel.send(ClientMessage.newBuilder().setAdmin(request).build());
        LocalizedStrings strings = new LocalizedStrings(assets, "WatchDialog");
        Skin skin = assets.getSkin();
        dialog4 = new AppDialog(strings.get("title"), skin);
        dialog4.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog4.show(backgroundStage);
        // The dialog is created before the watcher is registered, so the handler always has
        // dialog4 to update. A new watcher is added on every click.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN) {
            @Override
            protected void onChange(ServerMessage.Response message) {
                handleWatchResponse(message.getAdminResponse());
            }
        });
    }

    /**
     * SUCCESSFUL goes on to the character check, and OUT_OF_SYNC to the shared out-of-sync dialog.
     * Any other status is looked up in the AdminResponse labels and shown tinted, with a close
     * button.
     */
    private void handleWatchResponse(ServerMessage.WatchResponse response) {
        if (response.getStatus() == ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL) {
            handleWatchSuccess(response.getWatchResult());
        } else if (response.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else {
            LocalizedStrings strings = new LocalizedStrings(assets, "WatchDialog");
            AdminResponseText adminText = new ProtoTypeLabelLoader(assets, "AdminResponse");
            Skin skin = assets.getSkin();
            Actor actor = ActorTint.tintWine(new Label(adminText.getLabel(response.getStatus()), skin, "small"));
            actor.setName("errorLabel");
            Table table = dialog4.getUpdatedContentTable();
            table.clearChildren();
            table.add(actor).row();
            ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
            closeButton.setName("closeButton");
            dialog4.button(closeButton);
        }
    }

    private void handleWatchSuccess(ServerMessage.WatchResponse.WatchResult characterInfo) {
        // A successful result without a character is reported as the player being offline.
        if (!characterInfo.hasCharacter()) {
            showOfflineError();
        } else {
            PaymentTypeInfo.CharacterInfo character = characterInfo.getCharacter();
            // Watching uses the character's port plus 100; for example, a character on port 7000
            // is watched through port 7100.
            connection5.setConnection(connection5.connect(character.getHost(), character.getPort() + 100));
            ClientVersion version = assets.get("version", ClientVersion.class);
            ClientInfoProvider provider = new ClientInfoProvider(version, apiClient, this::getSessionId);
            // The connection is cast to ResponseChannel, so the connector must have produced that
            // type.
            SecureChannel responseChannel = (ResponseChannel) connection5.getConnection();
            responseChannel.setClientInfoProvider(provider);
            // The watched character becomes the active one in the account session before the
            // request is sent.
            settings.setActiveCharacter(characterInfo.getCharacter());
            // Here the key is encrypted with the new game connection's codec.
            byte[] keyBytes = responseChannel.getSecurity().getCodec().encrypt(settings.getLoginKey().toByteArray());
            GameMessages.ClientEvent message =
                    GameMessages.ClientEvent.newBuilder()
                            .setWatch(GameMessages.WatchRequest.newBuilder()
                                    .setLoginKey(ByteString.copyFrom(keyBytes))
                                    .setCharacterName(character.getName())
                                    .setRewarded(rewardedBox.isChecked()))
                            .build();
            responseChannel.send(message);
            setNextScreen(GameSessionScreen.class);
        }
    }

    private String getSessionId() {
        return session.getRequiredId();
    }

    /**
     * The close button only hides the dialog; the screen and form stay as they were for another
     * try.
     */
    private void showOfflineError() {
        LocalizedStrings strings = new LocalizedStrings(assets, "WatchDialog");
        Skin skin = assets.getSkin();
        Actor actor = ButtonFactory.makeBigButton(strings.get("close"), skin);
        actor.setName("closeButton");
        Table table = dialog4.getUpdatedContentTable();
        table.clearChildren();
        table.add(new Label(strings.get("playerIsOffline"), skin, "small")).row();
        table.add(actor).padTop(4).row();
        actor.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog4.hide();
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Going back from this screen leads to AdminMenuPage.
        return AdminMenuPage.class;
    }
}
