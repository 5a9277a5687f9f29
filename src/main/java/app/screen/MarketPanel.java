/*
 * Shows the player's market front page: navigation buttons, lists of the latest buying and selling
 * offers, and sub-windows for searching, own offers, history and single offers. createBankContent
 * shows a wait label and sends an offer request. When the entries watcher later reports a change,
 * refreshAll replaces the label with the full layout, or with an error label if the stored player
 * entry is not SUCCESSFUL; in that case it also closes an open offers or history tab. Only the
 * most recently opened sub-window is kept and updated, and hiding the panel drops the stored
 * offers and player entry.
 */
package app.screen;

import app.util.ArrayConverter;
import app.util.LocalizedStrings;

import advertising.AdManager;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage.ActionMessage;
import app.proto.MarketMessages.Offer.OfferSideKind;
import app.proto.MarketMessages.OfferQuery.OfferResult.OfferResultCode;
import app.proto.MarketMessages.OfferEntry;
import app.proto.MarketMessages.OfferRequest;

import app.battle.MarketListBuilder;
import app.client.ActorTint;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;

public class MarketPanel extends BankDependantPanel {

    private final AdManager marketService;
    private final MarketListBuilder entryList;
    private final app.world.GameWorld gameContext = game;
    private final GameContext host = context;
    private final PropertyWatchers entriesWatcher = new PropertyWatchers(gameContext, PropertyKind.PLAYER_MARKET_ENTRIES);

    /**
     * Holds only the last window opened from this panel; each show method overwrites it.
     */
    private BasePanel activeWindow;
    /**
     * Created in createBankContent and reused by every later buildLayout, so buildLayout must not
     * run before createBankContent.
     */
    private Container<Actor> container2;

    public MarketPanel(GameContext gameContext) {
        super(gameContext);
        marketService = gameContext.getAdManager();
        entryList = new MarketListBuilder(assets, this.gameContext, context, preferences);
    }

    private Label createWaitLabel() {
        var strings = new LocalizedStrings(assets, "GlobalMarketNpc");
        return new Label(strings.get("pleaseWait"), assets.getSkin(), "small");
    }

    private void closeStaleWindow() {
        var entry = gameContext.getMarket();
        var playerEntry = entry.getPlayerEntry();
        // A successful entry leaves any open window alone.
        if (playerEntry.getCode() == OfferResultCode.SUCCESSFUL) {
            return;
        }
        // Only the offers and history tabs are closed; search and single-offer windows stay open
        // after a failed refresh.
        if (activeWindow instanceof MarketOffersTab || activeWindow instanceof MarketHistoryTab) {
            windows.close(activeWindow);
        }
    }

    private Label createErrorLabel(OfferResultCode status) {
        var strings = new LocalizedStrings(assets, "GlobalMarketNpc");
        // MARKET_BUSY gets its own message; every other non-successful code shares the generic
        // one.
        var text = strings.get(status == OfferResultCode.MARKET_BUSY ? "marketIsBusy" : "unknownError");
        var label = new Label(text, assets.getSkin(), "small");
        label.setName("errorLabel");
        return ActorTint.tintWine(ActorWrapper.wrap(label));
    }

    private void showHistory() {
        activeWindow = new MarketHistoryTab(host);
        windows.show(activeWindow);
    }

    private void openOffer(OfferEntry entry) {
        // Accepting one's own offer is refused on the client with an error notification, and no
        // window opens.
        if (entry.getOwnEntry()) {
            var strings = new LocalizedStrings(assets, "Status");
            var text = strings.get("acceptOwnMarketOffer");
            var notification = new Notification(text, NotificationType.ERROR);
            gameContext.showNotification(notification);
            return;
        }
        // SELL offers open the sell-offer window; any other side opens the offer page.
        if (entry.getOffer().getKind() == OfferSideKind.SELL) {
            activeWindow = new MarketSellOfferWindow(host, entry.getOffer());
        } else {
            activeWindow = new MarketOfferPage(host, entry.getOffer());
        }
        windows.show(activeWindow);
    }

    private void showBuySell() {
        activeWindow = new MarketSearchTab(host);
        windows.show(activeWindow);
    }

    private void showOffers() {
        activeWindow = new MarketOffersTab(host);
        windows.show(activeWindow);
    }

    private void requestEntries() {
        var characterId = gameContext.getPlayerId();
        var action = ActionMessage.newBuilder()
                .setOfferRequest(OfferRequest.newBuilder()
                        .setPlayerId(characterId)
                        .setEntries(OfferRequest.Kind.getDefaultInstance())
                ).build();
        connection.send(action);
    }

    private void buildLayout() {
        var strings = new LocalizedStrings(assets, "GlobalMarketNpc");
        var skin = assets.getSkin();

        var buySellButton = ButtonFactory.makeShortButton(strings.get("buySell"), skin);
        buySellButton.setName("buySellButton");
        var offersButton = ButtonFactory.makeShortSecondaryButton(strings.get("offers"), skin);
        offersButton.setName("offersButton");
        var buttonHistory = ButtonFactory.makeShortSecondaryButton(strings.get("history"), skin);
        buttonHistory.setName("historyButton");
        var latestBuying = new ActionButton(strings.get("latestBuying"), skin, "bigCheckable");
        latestBuying.setName("latestBuyingButton");
        // Buying starts checked, so the group's checked index is 0 and the first fill shows buying
        // offers.
        latestBuying.setChecked(true);
        var latestSelling = new ActionButton(strings.get("latestSelling"), skin, "bigCheckable");
        latestSelling.setName("latestSellingButton");
        var buttonGroup = new ButtonGroup<ActionButton>(latestBuying, latestSelling);

        // Starts with an empty placeholder actor; fillEntries swaps in the built list.
        var latestOffers = new ScrollPanel(new Actor(), skin, "semiTransparent");
        latestOffers.setName("latestOffersScrollPane");

        var eStatus = gameContext.getMarket().getPlayerEntry().getCode();
        var buttonTable = new Table();
        buttonTable.add(buySellButton).row();
        buttonTable.add(offersButton).padTop(4f).row();
        buttonTable.add(buttonHistory).padTop(4f).row();
        var latest = new Table();
        latest.add(latestBuying).padRight(4f);
        latest.add(latestSelling).row();
        latest.add(latestOffers).prefWidth(604f).prefHeight(280f).colspan(2).padTop(4f).row();
        var mainFrame = new Table();
        // On any non-successful code the frame holds only the error label; the buttons and lists
        // are still built and wired but not added.
        if (eStatus != OfferResultCode.SUCCESSFUL) {
            mainFrame.add(createErrorLabel(eStatus)).prefWidth(302f).padTop(4f);
        } else {
            mainFrame.add(buttonTable).top();
            mainFrame.add(new Separator(skin)).growY().pad(10f);
            mainFrame.add(latest).top();
        }
        // The new frame replaces whatever the container held: the wait label on the first refresh,
        // or the previous layout after that.
        container2.setActor(mainFrame);
        container2.layout();

        // Runs after the container has its new actor, so the panel is laid out for the new
        // content.
        relayout();

        offersButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showOffers();
            }
        });
        buttonHistory.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showHistory();
            }
        });
        buySellButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showBuySell();
            }
        });
        // One listener serves both toggle buttons and reads the group's checked index at click
        // time, so it fills whichever side is checked then.
        var latestListener = new ActionClickListener() {
            @Override
            public void onClick() {
                fillEntries(buttonGroup.getCheckedIndex(), latestOffers);
            }
        };
        latestBuying.addListener(latestListener);
        latestSelling.addListener(latestListener);

        fillEntries(buttonGroup.getCheckedIndex(), latestOffers);
    }

    private void refreshAll() {
        buildLayout();
        closeStaleWindow();
    }

    // index 0 shows the latest buying offers, any other the latest selling offers
    private void fillEntries(int k, ScrollPanel scrollPanel) {
        var entry = gameContext.getMarket();
        var playerEntry = entry.getPlayerEntry();
        var offers = k == 0 ? playerEntry.getLatestBuyingList() : playerEntry.getLatestSellingList();
        // Each row's callback goes through openOffer, so the own-offer check also applies to taps
        // in these lists.
        var root = entryList.buildOfferList(ArrayConverter.toArray(offers), offerEntry -> openOffer(offerEntry));
        scrollPanel.setActor(root);
    }

    @Override
    Actor createBankContent() {
        container2 = new Container<>();
        container2.setActor(createWaitLabel());
        requestEntries();
        return container2;
    }

    @Override
    void updateBankContent() {
        // The sub-window is updated before the watcher check, so this happens before a refresh can
        // close it.
        if (activeWindow != null) activeWindow.update();
        if (entriesWatcher.updateAll()) {
            refreshAll();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Drops the cached offers and player entry when the panel hides; buildLayout and
        // fillEntries read the player entry, so a new reply must be stored before they run again.
        gameContext.getMarket().getOffers().clear();
        gameContext.getMarket().setPlayerEntry(null);
    }

    @Override
    protected String getKey() {
        return "market";
    }

    @Override
    protected String getTitle() {
        var strings = new LocalizedStrings(assets, "GlobalMarketNpc");
        return strings.get("title");
    }
}
