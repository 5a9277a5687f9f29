/*
 * Turns market offer entries into a selectable list of numbered text rows, each with a colour and
 * an icon group. When there are no offers it returns a single centred label instead. A tap on a
 * row is passed to the caller's OfferSelectListener, and the default action opens
 * MarketBuyListener, which reads the offer at the row selected at that moment.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.widgets.SelectableList;
import app.client.GameSettings;
import app.ui3.ListSelectionListener;
import app.world.GameWorld;
import app.proto.MarketMessages;
import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;
import app.assets.Assets;
import app.context.GameContext;
import ui.details.DetailsRefreshKt;
import ui.details.MarketBuyListener;
import app.proto.ItemProto;

/**
 * Creates the market offer list and forwards selection callbacks.
 */
public class MarketListBuilder {
    private final Assets assets;
    private final GameWorld player;
    private final GameContext gameData;
    private final GameSettings uiContext;

    public MarketListBuilder(Assets assets, GameWorld player, GameContext gameData, GameSettings uiContext) {
        this.assets = assets;
        this.player = player;
        this.gameData = gameData;
        this.uiContext = uiContext;
    }

    private Label centerLabel(Label label) {
        label.setAlignment(Align.center);
        return label;
    }

    /**
     * The template gets three values: the 1-based row number, the price in gold or shop coins, and
     * the stack's amount. Gold wins whenever a gold price is set. For example, row 2 with gold
     * price 1500 and amount 10 uses goldEntryTemplate with 2, "1,500" or a similar formatted form,
     * and "10".
     */
    private String formatCoinEntry(MarketMessages.CurrencyStack stack, int index, LocalizedStrings labels) {
        int price = stack.getAmount();
        boolean isGold = stack.hasGoldPrice();
        long displayAmount = isGold ? stack.getGoldPrice() : stack.getCoinPrice();
        String labelKey = isGold ? "goldEntryTemplate" : "shopCoinsEntryTemplate";
        String template = labels.get(labelKey);
        return Formatter.format(template, index, Formatter.formatNumber(displayAmount), Formatter.formatNumber(price));
    }

    /**
     * Rebuilds the stack with its count replaced by the offered amount, so the widget's count
     * badge shows the quantity being sold rather than the item's own count.
     */
    private Stack createItemEntry(ItemProto.ItemStack item, int amount) {
        ItemWidgetOptions options = new ItemWidgetOptions().setShowCount(true);
        ItemProto.ItemStack displayItem = item.toBuilder()
                .setCount(amount)
                .build();
        return ItemStackFactory.createItemStack(displayItem, uiContext, assets, gameData, options);
    }

    /**
     * Puts two images side by side: what is sold on the left (the item widget, or a coin icon when
     * there is no item) and the price currency on the right (gold or shop coins).
     */
    private WidgetGroup createCoinEntryIcons(MarketMessages.CurrencyStack option) {
        boolean isGold = option.hasGoldPrice();
        Skin skin = assets.getSkin();
        Table group = new Table();
        if (option.hasItem()) {
            Stack stack = createItemEntry(option.getItem(), option.getAmount());
            group.add(stack).padRight(4.0f);
        } else {
            group.add(new Image(skin.getRegion("icon_kakele_coins")));
        }
        group.add(new Image(skin.getRegion(isGold ? "icon_gold" : "icon_kakele_coins")));
        return group;
    }

    /**
     * Called lazily by the buy action's supplier, so it reads whichever row the listener has
     * selected at the time of the tap, not at the time the list is built.
     */
    private static MarketMessages.OfferEntry getOfferAt(Array entries, ListSelectionListener listener) throws Exception {
        return (MarketMessages.OfferEntry) entries.get(listener.getSelectedIndex());
    }

    /**
     * The list keeps three arrays aligned by index (text, colour, icons), so the i-th entry of
     * each describes the i-th offer. That same index is then used to look the offer up again.
     */
    public Actor buildOfferList(Array<MarketMessages.OfferEntry> entries, OfferSelectListener listener) {
        LocalizedStrings labels = new LocalizedStrings(assets, "MarketEntryList");
        Skin skin = assets.getSkin();
        if (entries.isEmpty()) {
            Label label = new Label(labels.get("noOffers"), skin, "small");
            return centerLabel(label);
        }
        SelectableList<String> list = new SelectableList<>(skin);
        // no row is chosen before the player taps one, so that any row, the first too, opens its offer
        list.getSelection().setRequired(false);
        Array<String> labelsList = new Array<>();
        Array<Color> colors = new Array<>();
        Array<WidgetGroup> icons = new Array<>();
        for (MarketMessages.OfferEntry entry : entries) {
            // The label size before the add gives 1-based numbering: the first offer is shown as
            // 1.
            labelsList.add(formatCoinEntry(entry.getOffer(), labelsList.size + 1, labels));
            // The player's own offers are drawn in the highlight colour, and all others in white.
            colors.add(entry.getOwnEntry() ? Colors2.HIGHLIGHT : Color.WHITE);
            icons.add(createCoinEntryIcons(entry.getOffer()));
        }
        list.setItems(labelsList);
        list.setColors(colors);
        list.setIcons(icons);

        // Forwards the offer at the selected index to the caller. The index refers to the entries
        // array passed into this call.
        ListSelectionListener<String> listActor = new ListSelectionListener<String>(list) {
            @Override
            public void onSelected(String selection, int index) {
                listener.onSelect(entries.get(index));
            }
        };
        list.addListener(listActor);
        list.addListener(DetailsRefreshKt.createDefaultAction(
                new MarketBuyListener(player, assets, gameData, uiContext, () -> getOfferAt(entries, listActor))));
        return list;
    }

    public interface OfferSelectListener {
        void onSelect(MarketMessages.OfferEntry entry);
    }
}
