/*
 * Shows the player's market history as a list, filtered by a bought/sold toggle and sorted newest
 * first, with a details view for the selected entry. createContent builds the two checkable
 * buttons in a ButtonGroup and a scroll panel, then calls loadEntries. Each click on either button
 * calls loadEntries again. That call rebuilds a new list from game.getMarket().getHistory() and
 * swaps it into the scroll panel. The filtered array is captured by the details callable, so a
 * selected row index maps into the same array the rows were built from. filterGroup and offersPane
 * must be assigned before loadEntries runs.
 */
package app.screen;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages.CurrencyStack;
import app.proto.MarketMessages.MarketEntry;
import app.proto.MarketMessages.Offer.OfferSideKind;

import app.util.DateFormatter;
import app.client.ItemStackRules;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ListSelectionListener;

import app.panel.BasePanel;
import app.context.GameContext;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import ui.details.DetailsRefreshKt;
import ui.details.HistoricalMarketEntryDetails;

import java.util.concurrent.Callable;

public class MarketHistoryTab extends BasePanel {
    /**
     * Supplies "now" for the relative date text; the one-argument constructor passes a new Clock.
     */
    private final Clock clock;
    private ButtonGroup<ActionButton> filterGroup;
    private ScrollPanel offersPane;

    MarketHistoryTab(GameContext context) {
        this(context, new Clock());
    }

    MarketHistoryTab(GameContext context, Clock clock) {
        super(context);
        this.clock = clock;
    }

    private int compareByTime(MarketEntry first, MarketEntry second) {
        // The negation puts larger update stamps first, so sorting gives newest to oldest.
        // Example: updated 200 versus 100 gives -1, so 200 sorts ahead.
        return -Long.compare(first.getUpdated(), second.getUpdated());
    }

    private boolean matchesFilter(MarketEntry entry) {
        // Index 0 is the "bought" button, index 1 the "sold" button.
        boolean bought = filterGroup.getCheckedIndex() == 0;
        OfferSideKind side = entry.getOffer().getKind();
        boolean purchase = entry.getOwn();
        // Under bought, an own BUY entry or a non-own SELL entry matches; the sold branch is the
        // mirror. Example: a SELL entry with getOwn() false appears under bought, not under sold.
        if (bought) {
            return (side == OfferSideKind.BUY && purchase)
                || (side == OfferSideKind.SELL && !purchase);
        }
        return (side == OfferSideKind.SELL && purchase)
            || (side == OfferSideKind.BUY && !purchase);
    }

    private String formatEntry(MarketEntry entry, LocalizedStrings strings) {
        CurrencyStack stack = entry.getOffer();
        String date = DateFormatter.format(entry.getUpdated(), clock.now());
        int total = ItemStackRules.totalCount(stack);
        boolean purchase = entry.getOwn();
        int amount = stack.getAmount();
        // Own entries show total minus amount, others show the offer amount. Example: an own entry
        // with total 10 and amount 4 shows 6, and a non-own one shows 4.
        int amountChange = purchase ? total - amount : amount;
        boolean gold = stack.hasGoldPrice();
        // Gold is used when the offer has a gold price, else the coin price, and the message key
        // follows the same choice.
        long balance = gold ? stack.getGoldPrice() : stack.getCoinPrice();
        String key = gold ? "goldEntry" : "shopCoinsEntry";
        String text = strings.get(key);
        return Formatter.format(text,
            amountChange,
            Formatter.formatNumber(total),
            Formatter.formatNumber(balance),
            date
        );
    }

    private MarketEntry entryAt(int index, Array<MarketEntry> entries) {
        return switch (index) {
            // Index -1 is the no-selection value and yields null, which the details callable
            // passes on.
            case -1 -> null;
            default -> entries.get(index);
        };
    }

    private Stack buildItemStack(ItemStack stack, int amount) {
        ItemWidgetOptions options = new ItemWidgetOptions().setShowCount(true);
        // The item's own count is replaced by the offer amount before the widget is built.
        ItemStack result = stack.toBuilder().setCount(amount).build();
        return ItemStackFactory.createItemStack(result, preferences, assets, context, options);
    }

    private WidgetGroup buildItemIcon(CurrencyStack stack) {
        if (stack.hasItem()) {
            ItemStack item = stack.getItem();
            int amount = stack.getAmount();
            return buildItemStack(item, amount);
        }
        // Offers without an item get the coin icon instead of an item widget.
        Table table = new Table();
        Image image = new Image(assets.getSkin().getRegion("icon_kakele_coins"));
        table.add(image);
        return table;
    }

    private MarketEntry selectedEntry(
        ListSelectionListener listener,
        Array<MarketEntry> entries
    ) throws Exception {
        int index = listener.getSelectedIndex();
        return entryAt(index, entries);
    }

    private void loadEntries() {
        LocalizedStrings strings = new LocalizedStrings(assets, "HistoricalMarketEntries");
        Skin skin = assets.getSkin();
        SelectableList<String> offerList = new SelectableList<>(skin);
        offerList.setName("entryList");
        Array<MarketEntry> filteredEntries = new Array<>();
        // The filter reads the checked button at reload time, so each toggle click gives a
        // different subset.
        for (MarketEntry entry : game.getMarket().getHistory()) {
            if (matchesFilter(entry)) {
                filteredEntries.add(entry);
            }
        }
        filteredEntries.sort((a, b) -> compareByTime(a, b));
        Array<String> entryStrings = new Array<>();
        Array<WidgetGroup> itemGroups = new Array<>();
        for (MarketEntry entry : filteredEntries) {
            String entryString = formatEntry(entry, strings);
            WidgetGroup itemGroup = buildItemIcon(entry.getOffer());
            entryStrings.add(entryString);
            itemGroups.add(itemGroup);
        }
        // Strings and icons were added in the same order, so icon i belongs to row i.
        offerList.setItems(entryStrings);
        offerList.setIcons(itemGroups);
        ListSelectionListener listener = new ListSelectionListener<>(offerList);
        offerList.addListener(listener);
        // The selection is read lazily on each call, against the array built in this reload.
        Callable<MarketEntry> callable = () -> selectedEntry(listener, filteredEntries);
        HistoricalMarketEntryDetails details = new HistoricalMarketEntryDetails(game, assets, context.getData(), preferences, callable);
        EventListener changeListener = DetailsRefreshKt.createDefaultAction(details);
        offerList.addListener(changeListener);
        // Replaces the placeholder or the previous list; the old list and its listeners are no
        // longer shown.
        offersPane.setActor(offerList);
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "HistoricalMarketEntries");
        Skin skin = assets.getSkin();
        ActionButton boughtButton = new ActionButton(strings.get("bought"), skin, "bigCheckable");
        boughtButton.setName("boughtButton");
        ActionButton soldButton = new ActionButton(strings.get("sold"), skin, "bigCheckable");
        soldButton.setName("soldButton");
        ActionButton[] buttons = { boughtButton, soldButton };
        // Button order sets the indexes: bought is 0 and sold is 1, which matchesFilter relies on.
        filterGroup = new ButtonGroup<>(buttons);
        // Starting with bought checked makes the first loadEntries show bought entries.
        boughtButton.setChecked(true);
        Actor placeholder = new Actor();
        offersPane = new ScrollPanel(placeholder, skin, "semiTransparent");
        offersPane.setName("offersScrollPane");
        Table table = new Table();
        table.add(boughtButton).padRight(4F);
        table.add(soldButton).row();
        table.add(offersPane).prefWidth(604F)
            .prefHeight(340F)
            .colspan(2)
            .padTop(4F)
            .row();
        ActionClickListener change = new ActionClickListener() {
            @Override
            public void onClick() {
                loadEntries();
            }
        };
        boughtButton.addListener(change);
        soldButton.addListener(change);
        // Initial fill; it needs filterGroup and offersPane, which are assigned above.
        loadEntries();
        return table;
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "HistoricalMarketEntries");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        TextureRegion region = skin.getRegion("icon_market");
        return new Image(region);
    }
}
