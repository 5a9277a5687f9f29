package app.actions;

import app.core.MarketItemFilter;
import app.core.StateTracker;
import app.net.ApiClient;
import app.proto.ClientMessage;
import app.proto.MarketMessage.MarketReply;
import app.proto.MarketMessage.MarketRequest;
import app.proto.MarketMessage.UpdatePendingCoins;
import app.proto.MarketMessage.UpdatePendingCoinsResult;
import app.proto.ServerMessage;
import app.session.AccountSession;

import com.google.protobuf.ByteString;

/**
 * Brings the account's coin balance up to date before a screen that spends coins shows its
 * content: the account server applies the coins pending from the character market and answers
 * with the balance.
 */
public class ScreenActionFactory implements ScreenAction {

    private final ApiClient connection;
    private final AccountSession account;
    private final StateTracker tracker;
    private boolean ready;

    public ScreenActionFactory(ApiClient connection, AccountSession account, StateTracker tracker) {
        this.connection = connection;
        this.account = account;
        this.tracker = tracker;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Ready once the reply has arrived; a reply other than SUCCESSFUL leaves the wallet as it was.
     */
    @Override
    public void load() {
        byte[] token = connection.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
        connection.send(ClientMessage.newBuilder()
                .setCharacterMarket(MarketRequest.newBuilder()
                        .setUpdatePendingCoins(UpdatePendingCoins.newBuilder()
                                .setToken(ByteString.copyFrom(token))))
                .build());
        tracker.addWatcher(new MarketItemFilter(MarketReply.Type.UPDATE_PENDING_COINS_FROM_CHARACTER_MARKET) {
            @Override
            protected void onChange(ServerMessage.Response reply) {
                UpdatePendingCoinsResult result = reply.getMarketResponse().getUpdatePendingCoins();
                if (result.getStatus() == UpdatePendingCoinsResult.Status.SUCCESSFUL) {
                    account.getWallet().setCoins(result.getCoins());
                }
                ready = true;
            }
        });
    }
}
