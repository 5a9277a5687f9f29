/*
 * Shows the account's coin history. fillContent puts up a waiting label, sends an encrypted
 * history request and hides the close control. The registered watcher shows the close control
 * again and passes the response to onHistoryResponse. onHistoryResponse replaces the dialog
 * content with either a scrollable history table built with the shared Clock or an error label.
 * The public constructor supplies a new Clock and delegates to the package-private one, which
 * takes a Clock from its caller.
 */
package app.screens;

import app.assets.Assets;
import app.client.ActorTint;
import app.stages.StageConfig;
import app.core.CoinsHistoryTable;
import app.core.StateTracker;
import app.crypto.CryptoCodec;
import app.net.ApiClient;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.session.AccountSession;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.google.protobuf.ByteString;

public class CoinsHistoryScreen extends BaseAccountScreen {

    private final ApiClient network;
    private final AccountSession account;

    /**
     * Handed to each CoinsHistoryTable that is built for a response.
     */
    private final Clock historyCache;

    public CoinsHistoryScreen(Assets assets, StageConfig store, ScreenContext clientState) {
        // Uses a fresh Clock. The package-private constructor below accepts an existing one
        // instead.
        this(assets, store, clientState, new Clock());
    }

    private void requestHistory() {
        CryptoCodec codec = network.getSecurity().getCodec();
        byte[] accountId = account.getLoginKey().toByteArray();
        byte[] encryptedAccountId = codec.encrypt(accountId);

        network.send(ClientMessage.newBuilder()
                .setCoinsHistory(ServerMessage.CoinsHistoryRequest.newBuilder()
                        .setKey(ByteString.copyFrom(encryptedAccountId)))
                .build());

        // The watcher's callback makes close visible before any branch runs, so the control is
        // visible after every status, including OUT_OF_SYNC.
        errorTracker.addWatcher(new StateTracker.Watcher(
                ServerMessage.Response.Type.GET_COINS_HISTORY) {

            @Override
            protected void onChange(ServerMessage.Response lastResponse) {
                setCloseVisible(true);
                onHistoryResponse(lastResponse.getCoinsHistory());
            }
        });
    }

    private void onHistoryResponse(ServerMessage.CoinsHistoryResponse response) {
        if (response.getStatus() ==
                ServerMessage.CoinsHistoryResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings localized = new LocalizedStrings(assets, "CoinsHistory");
        Skin skin = assets.getSkin();
        // The label is built for every status other than OUT_OF_SYNC but is added only when the
        // status is not SUCCESSFUL; each such status gets this same generic text.
        Actor errorLabel = ActorWrapper.wrap(new Label(localized.get("otherError"), skin, "small"));
        errorLabel.setName("otherErrorLabel");
        // Clearing the content table removes the waiting label.
        Table content = dialog.getUpdatedContentTable();
        content.clearChildren();

        if (response.getStatus() != ServerMessage.CoinsHistoryResponse.Status.SUCCESSFUL) {
            content.add(ActorTint.tintWine(errorLabel)).prefWidth(302).row();
        } else {
            addHistoryPanel(content, response);
        }
    }

    private void addHistoryPanel(
            Table content, ServerMessage.CoinsHistoryResponse response) {
        CoinsHistoryTable historyTable = new CoinsHistoryTable(assets, historyCache);
        // Builds the table from the response's history and wraps it in a scroll panel with a
        // preferred size of 755 by 400.
        Actor panel = historyTable.buildTable(response.getHistory());
        panel.setName("historyPanel");
        content.add(new ScrollPanel(panel, assets.getSkin()))
                .prefWidth(755).prefHeight(400).row();
    }

    @Override
    String getTitle() {
        LocalizedStrings localized = new LocalizedStrings(assets, "CoinsHistory");
        return localized.get("title");
    }

    @Override
    void fillContent(Table content) {
        LocalizedStrings localized = new LocalizedStrings(assets, "CoinsHistory");
        Skin skin = assets.getSkin();
        Actor waitLabel = new Label(localized.get("pleaseWait"), skin, "small");
        waitLabel.setName("pleaseWaitLabel");
        content.add(waitLabel);

        // The request goes out while the content is still being built, and close stays hidden
        // until the watcher fires.
        requestHistory();
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return PaymentsScreen.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/buy_coins.png", Texture.class);
        return new Image(texture);
    }

    /**
     * Package-private constructor that takes the Clock from its caller; the public constructor
     * passes a new one.
     */
    CoinsHistoryScreen(Assets assets, StageConfig store, ScreenContext clientState,
                                Clock historyCache) {
        super(assets, store, clientState);
        network = clientState.getInput().getConnection();
        account = clientState.getStore().get();
        this.historyCache = historyCache;
    }
}
