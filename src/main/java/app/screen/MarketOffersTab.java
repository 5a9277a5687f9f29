/*
 * Lists the player's own market entries, split into a buying side and a selling side by two toggle
 * buttons in a ButtonGroup. Each button label shows the entry count for its side. The list is
 * rebuilt when the watched market-entries property changes or when either toggle is clicked. The
 * destructive button asks for confirmation, then sends an OfferRequest that references the
 * selected entry's id and marks that entry as pending in market state. While an entry is pending,
 * a further request shows an error notification instead.
 */
package app.screen;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.MarketMessages;

import app.util.DateFormatter;
import app.client.ItemStackRules;

import app.property.watch.PropertyWatchers;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;

import app.panel.BasePanel;
import app.context.GameContext;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.model.Notification;

import ui.details.DetailsRefreshKt;
import ui.details.MarketBuyListener;

public class MarketOffersTab extends BasePanel {
    /**
     * Supplies the current time for relative dates in entry labels. The two-argument constructor
     * lets a different Clock be passed in.
     */
    private final Clock nameFormat;
    private final PropertyWatchers refreshGate;

    private ScrollPanel offersPane;
    private ButtonGroup<ActionButton> buttonGroup;
    private ActionButton buyingButton;
    private ActionButton sellingButton;
    private ActionButton cancelButton;
    /**
     * The filtered entries for the side currently shown, in display order. The list's selected
     * index is used directly as an index into this array.
     */
    private Array<MarketMessages.CurrencyStack> entries;
    /**
     * The confirmation dialog most recently shown; it is passed back to replaceConfirmText and
     * hidden in onHide.
     */
    private AppDialog activePopup;

    MarketOffersTab(GameContext context) {
        this(context, new Clock());
    }

    MarketOffersTab(GameContext context, Clock nameFormat) {
        super(context);
        this.nameFormat = nameFormat;
        this.refreshGate = new PropertyWatchers(game, PropertyWatchers.PropertyKind.PLAYER_MARKET_ENTRIES);
    }

    /**
     * Builds labels and icons in the same pass over entries, so row n of the list always has entry
     * n's icon. The detail listener receives a supplier, so the selection request is built from
     * the selection at click time.
     */
    private Actor buildEntryList(LocalizedStrings strings) {
        var skin = assets.getSkin();
        var entryList = new SelectableList<String>(skin);
        entryList.setName("entryList");
        var actions = new Array<String>();
        var icons = new Array<WidgetGroup>();
        for (var e : entries) {
            actions.add(describeEntry(e, strings));
            icons.add(buildEntryIcon(e));
        }
        entryList.setItems(actions);
        entryList.setIcons(icons);
        entryList.addListener(DetailsRefreshKt.createDefaultAction(
                new MarketBuyListener(game, assets, context, preferences, () -> createSelectionRequest(entryList))
        ));
        return entryList;
    }

    private void purchaseEntry(MarketMessages.CurrencyStack entry) {
        var activeNotification = context.getWorld().getMarket().getPendingEntry();
        // Only one entry can be pending at a time; the pending entry is set below, before the
        // request is sent.
        if (activeNotification != null) {
            var statusStrings = new LocalizedStrings(assets, "Status");
            context.getWorld().showNotification(new Notification(statusStrings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        context.getWorld().getMarket().setPendingEntry(entry);
        connection.send(ClientMessage.ActionMessage.newBuilder().setOfferRequest(MarketMessages.OfferRequest.newBuilder()
                .setPlayerId(context.getWorld().getPlayer().getId())
                .setEntry(MarketMessages.OfferRequest.EntryReference.newBuilder()
                        .setEntryId(entry.getId())
                )
        ).build());
    }

    private void confirmPurchase() {
        var strings = new LocalizedStrings(assets, "MarketPlayerEntries");
        var text = strings.get("confirm");
        // Reads the selection from the list currently placed in offersPane by refreshOffers. The
        // entry is captured here, before the dialog opens, so a refresh while the dialog is open
        // does not change which entry is confirmed.
        var index = ((SelectableList) offersPane.getActor()).getSelectedIndex();
        var entry = entries.get(index);
        this.activePopup = ConfirmDialogs.replaceConfirmText(this.activePopup, stage, assets, text, () -> onEntryConfirmed(entry));
    }

    private String describeEntry(MarketMessages.CurrencyStack e, LocalizedStrings strings) {
        var date = DateFormatter.format(e.getCreatedAt(), nameFormat.now());
        var itemKey = ItemStackRules.totalCount(e);
        // Uses the gold price when the entry has one, otherwise the coin price, and picks the
        // matching label template.
        var amount = e.hasGoldPrice() ? e.getGoldPrice() : e.getCoinPrice();
        return Formatter.format(strings.get(e.hasGoldPrice() ? "goldEntry" : "shopCoinsEntry"),
                Formatter.formatNumber(itemKey),
                Formatter.formatNumber(amount),
                date);
    }

    /**
     * Keeps only entries of the given side and preserves their server order.
     */
    private Array<MarketMessages.CurrencyStack> filterEntries(MarketMessages.OfferQuery.PlayerMarketEntry e, MarketMessages.Offer.OfferSideKind type) {
        var filteredList = new Array<MarketMessages.CurrencyStack>();
        for (var marketEntry : e.getEntriesList()) {
            if (marketEntry.getKind() == type) {
                filteredList.add(marketEntry);
            }
        }
        return filteredList;
    }

    /**
     * Builds a copy of the item proto with its count replaced by the entry's amount, so the stored
     * proto keeps its own count.
     */
    private Stack buildItemWidget(ItemProto.ItemStack proto, int amount) {
        var options = new ItemWidgetOptions().setShowBadge(true);
        return ItemStackFactory.createItemStack(proto.toBuilder()
                .setCount(amount)
                .build(), preferences, assets, context, options);
    }

    private WidgetGroup buildEntryIcon(MarketMessages.CurrencyStack e) {
        // Entries without an item show the coins icon instead of an item widget.
        if (e.hasItem()) {
            return buildItemWidget(e.getItem(), e.getAmount());
        } else {
            var icon = new Table();
            icon.add(new Image(assets.getSkin().getRegion("icon_kakele_coins")));
            return icon;
        }
    }

    private MarketMessages.OfferEntry createSelectionRequest(SelectableList<String> list) throws Exception {
        var index = list.getSelectedIndex();
        // Marks the offer as the player's own entry when the detail view is opened.
        return MarketMessages.OfferEntry.newBuilder()
                .setOffer(entries.get(index))
                .setOwnEntry(true)
                .build();
    }

    private void onEntryConfirmed(MarketMessages.CurrencyStack e) {
        purchaseEntry(e);
    }

    private void refreshOffers() {
        var entry = context.getWorld().getMarket().getPlayerEntry();
        // Index 0 is the buying button because it was added to the group first; any other index
        // shows SELL entries.
        var type = buttonGroup.getCheckedIndex() == 0 ? MarketMessages.Offer.OfferSideKind.BUY : MarketMessages.Offer.OfferSideKind.SELL;
        entries = filterEntries(entry, type);
        var strings = new LocalizedStrings(assets, "MarketPlayerEntries");
        offersPane.setActor(buildEntryList(strings));
        // The destructive button is disabled when the side shown has no entries, so
        // confirmPurchase is not reached from an empty list.
        cancelButton.setDisabled(entries.isEmpty());

        {
            // Both counts are recomputed from the full entry set, whichever side is shown. For
            // example, 3 buy and 2 sell entries give "(3)" and "(2)".
            var buyingCount = filterEntries(entry, MarketMessages.Offer.OfferSideKind.BUY).size;
            buyingButton.setText(strings.get("buying") + " (" + buyingCount + ")");
        }
        {
            var sellingCount = filterEntries(entry, MarketMessages.Offer.OfferSideKind.SELL).size;
            sellingButton.setText(strings.get("selling") + " (" + sellingCount + ")");
        }
    }

    @Override
    protected void onHide() {
        if (activePopup != null) {
            activePopup.hide();
        }
    }

    @Override
    protected Actor createContent() {
        var strings = new LocalizedStrings(assets, "MarketPlayerEntries");
        var skin = assets.getSkin();
        buyingButton = new ActionButton(strings.get("buying"), skin, "bigCheckable");
        buyingButton.setName("buyingButton");
        sellingButton = new ActionButton(strings.get("selling"), skin, "bigCheckable");
        sellingButton.setName("sellingButton");
        // Buying is checked before the group is created, so the group starts on index 0.
        buyingButton.setChecked(true);
        buttonGroup = new ButtonGroup<>(buyingButton, sellingButton);
        // A placeholder actor until the first refresh puts an entry list in the pane.
        offersPane = new ScrollPanel(new Actor(), skin, "semiTransparent");
        offersPane.setName("offersScrollPane");
        cancelButton = ButtonFactory.makeBigDestructiveButton(strings.get("cancel"), skin);
        cancelButton.setName("cancelButton");
        var mainTable = new Table();
        mainTable.add(buyingButton).padRight(4);
        mainTable.add(sellingButton).row();
        mainTable.add(offersPane).prefWidth(604).prefHeight(230).colspan(2).padTop(4).row();
        mainTable.add(cancelButton).padTop(4).padRight(4).colspan(2);

        // One listener serves both toggles; refreshOffers reads the group's checked index to
        // decide which side to show.
        var refreshListener = new ActionClickListener() {
            @Override
            public void onClick() {
                refreshOffers();
            }
        };
        buyingButton.addListener(refreshListener);
        sellingButton.addListener(refreshListener);

        cancelButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmPurchase();
            }
        });
        return mainTable;
    }

    @Override
    protected void onUpdate() {
        // Rebuilds the list only when the watched player market entries report a change.
        if (refreshGate.updateAll()) {
            refreshOffers();
        }
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "MarketPlayerEntries").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_market"));
    }
}
