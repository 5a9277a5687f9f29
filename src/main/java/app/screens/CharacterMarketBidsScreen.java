/*
 * Shows the characters the account has placed market bids on and lets the player open one of them.
 * fillContent puts up a waiting message, sends the market request and hides the close control. The
 * watcher registered by requestBids waits for a GET_CHARACTER_MARKET_OWN_BIDS reply, shows close
 * again and passes the bids on. A successful reply becomes a list of names with time remaining;
 * choosing one stores that name in the session's market state and moves to
 * CharacterMarketDetailsScreen.
 */
package app.screens;

import app.core.MarketItemFilter;

import app.net.ApiClient;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.session.AccountSession;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import com.google.protobuf.ByteString;

import app.client.ActorTint;
import app.util.DateFormatter;

import app.proto.MarketMessage;
import app.proto.ClientMessage;
import app.proto.ServerMessage.Response;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.stages.StageConfig;

import app.assets.Assets;

import app.ui3.ListSelectionListener;

public class CharacterMarketBidsScreen extends BaseAccountScreen {

    /**
     * Connection used both to encrypt the login key and to send the request.
     */
    private final ApiClient client;
    private final AccountSession session;
    /**
     * Injected through the package-private constructor; used only to work out each bid's remaining
     * time.
     */
    private final Clock clock;

    public CharacterMarketBidsScreen(Assets assets, StageConfig screenContext,
            ScreenContext component) {
        this(assets, screenContext, component, new Clock());
    }

    private void requestBids() {
        // The session's login key, encrypted with the connection codec, is the only content of the
        // request's auth.
        byte[] token = client.getSecurity().getCodec().encrypt(session.getLoginKey().toByteArray());
        client.send(ClientMessage.newBuilder().setCharacterMarket(MarketMessage.MarketRequest.newBuilder()
                .setAuth(MarketMessage.Auth.newBuilder().setToken(ByteString.copyFrom(token)))
         ).build());
        // The watcher filters market replies by type, so only the own-bids reply reaches
        // handleBidsResponse.
        errorTracker.addWatcher(new MarketItemFilter(MarketMessage.MarketReply.Type.GET_CHARACTER_MARKET_OWN_BIDS) {

            @Override
            protected void onChange(Response response) {
                // Close is shown again for every reply, error or not, so the player is never left
                // without a way out once the reply arrives.
                setCloseVisible(true);
                handleBidsResponse(response.getMarketResponse().getBidsResponse());
            }
        });
    }

    private void handleBidsResponse(MarketMessage.BidsResponse bidsResponse) {
        // OUT_OF_SYNC goes to the shared dialog, SUCCESSFUL builds the list, and every other
        // status falls through to the generic error below.
        if (bidsResponse.getStatus() == MarketMessage.BidsResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        if (bidsResponse.getStatus() == MarketMessage.BidsResponse.Status.SUCCESSFUL) {
            showBidList(bidsResponse.getBidsList());
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarketBids");
        Skin skin = assets.getSkin();
        final Label messageLabel = new Label(strings.get("otherError"), skin, "small");
        messageLabel.setName("otherErrorLabel");
        Table content = dialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(ActorTint.tintWine(messageLabel));
    }

    private void showBidList(List<MarketMessage.Bid> bids) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarketBids");
        Skin skin = assets.getSkin();
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        Array<String> names = new Array<>();
        for (MarketMessage.Bid bid : bids) {
            // Remaining time is computed once, against clock.now() at build time, and is not
            // refreshed while the list is shown.
            // The end time arrives in seconds, and formatRemaining receives milliseconds.
            long endMillis = TimeUnit.SECONDS.toMillis(bid.getItem().getEndTime());
            String expiry = DateFormatter.formatRemaining(endMillis, clock.now());
            // Each row reads "name - remaining", built in the same order as bids, so a row index
            // is also an index into bids.
            names.add(bid.getCharacterName() + " - " + expiry);
        }
        SelectableList list = new SelectableList<>(skin);
        list.setName("nameList");
        list.setItems(names);
        // Nothing is selected at first, so the player must pick an entry.
        list.setSelectedIndex(-1);
        list.addListener(new ListSelectionListener<String>(list) {

            @Override
            public void onSelected(String name, int index) {
                // Index i of the list is bid i, which is how the clicked row is mapped back to its
                // character name.
                selectCharacter(bids.get(index).getCharacterName());
            }
        });
        table.add(new Label(strings.get("characters"), skin)).row();
        table.add(new ScrollPanel(list, skin)).prefWidth(604).prefHeight(300);
    }

    private void selectCharacter(String text) {
        // The name is stored in the session's market state, where the details screen can read it
        // after the switch.
        session.getMarket().setCharacterName(text);
        setNextScreen(CharacterMarketDetailsScreen.class);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "CharacterMarketBids").get("title");
    }

    @Override
    void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterMarketBids");
        Skin skin = assets.getSkin();
        table.add(new Label(strings.get("pleaseWait"), skin, "small"));
        requestBids();
        // Close stays hidden from here until the reply's watcher shows it again.
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return CharacterMarketScreen.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/buy_character.png", Texture.class);
        return new Image(texture);
    }

    /**
     * The connection and the current account session both come from the shared ScreenContext.
     */
    CharacterMarketBidsScreen(Assets assets, StageConfig screenContext, ScreenContext component,
            Clock clock) {
        super(assets, screenContext, component);
        this.client = component.getInput().getConnection();
        this.session = component.getStore().get();
        this.clock = clock;
    }
}
