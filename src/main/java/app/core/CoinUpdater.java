/*
 * Asks the market server to refresh the account's pending coins and applies the reply to the local
 * wallet. requestUpdate sends the login key, encrypted by the client's security codec, as a token,
 * and then registers a watcher built with the matching market reply type. A successful result
 * whose coin count differs from the wallet's shows an informational dialog, unless dialogs are
 * disabled, and the wallet then takes the server's count.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.google.protobuf.ByteString;

import app.util.LocalizedStrings;
import app.net.ApiClient;
import app.session.AccountSession;
import app.session.CoinWallet;
import app.proto.MarketMessage.MarketRequest;
import app.proto.MarketMessage.MarketReply;
import app.proto.MarketMessage.UpdatePendingCoins;
import app.proto.MarketMessage.UpdatePendingCoinsResult;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.assets.Assets;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

public class CoinUpdater {

    private final ApiClient server;
    private final AccountSession player;
    private final StateTracker network;
    private final Assets assets;
    private final Stage stage;
    /**
     * When true, coin changes still reach the wallet, but no dialog is shown.
     */
    private boolean disabled;

    public CoinUpdater(ApiClient server, AccountSession player, StateTracker network, Assets assets, Stage stage) {
        this.server = server;
        this.player = player;
        this.network = network;
        this.assets = assets;
        this.stage = stage;
    }

    private void onUpdateResult(UpdatePendingCoinsResult result) {
        // Any status other than SUCCESSFUL leaves the wallet untouched.
        if (result.getStatus() != UpdatePendingCoinsResult.Status.SUCCESSFUL) {
            return;
        }
        CoinWallet wallet = player.getWallet();
        // The comparison has to come before setCoins; if the order were swapped the values would
        // always match and no dialog would appear. For example, with 100 in the wallet and 150 in
        // the reply, the dialog shows and the wallet becomes 150.
        if (result.getCoins() != wallet.getCoins()) {
            showDialog();
        }
        wallet.setCoins(result.getCoins());
    }

    private void showDialog() {
        if (disabled) {
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarketCoinsUpdater");

        Skin skin = assets.getSkin();

        AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("dialog");
        dialog.text(new Label(strings.get("coinsUpdated"), skin, "small"));
        dialog.button(ButtonFactory.makeBigButton(strings.get("close"), skin));
        dialog.show(stage);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void requestUpdate() {
        byte[] encrypted = server.getSecurity()
                .getCodec()
                .encrypt(player.getLoginKey()
                        .toByteArray());
        server.send(ClientMessage.newBuilder()
                .setCharacterMarket(MarketRequest.newBuilder()
                        .setUpdatePendingCoins(UpdatePendingCoins.newBuilder()
                                .setToken(ByteString.copyFrom(encrypted))))
                .build());

        // The watcher is built with the UPDATE_PENDING_COINS_FROM_CHARACTER_MARKET reply type, and
        // its onChange reads the pending-coins result out of the market response.
        network.addWatcher(new MarketItemFilter(MarketReply.Type.UPDATE_PENDING_COINS_FROM_CHARACTER_MARKET) {
            @Override
            protected void onChange(ServerMessage.Response reply) {
                onUpdateResult(reply.getMarketResponse()
                        .getUpdatePendingCoins());
            }
        });
    }
}
