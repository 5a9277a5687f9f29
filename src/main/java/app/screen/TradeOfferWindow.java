/*
 * Lets the player choose backpack items and enter gold and shop coin amounts for a trade, and
 * sends them as one TradeOffer. Any change to the selection or to either field rebuilds the offer
 * preview and the taxed gold label through refreshTradeView. The start button sends the offer
 * unless a trade is already current, and records it in the trade context. On each update, onUpdate
 * syncs the backpack panel, forwards the update to a follow-up screen if one was opened, and opens
 * the accept or wait screen once the trade context has an outgoing entry for this trade's number
 * while this window is on top. createContent must run first, since it creates the backpack panel,
 * the fields and the labels that these methods read.
 */
package app.screen;

import app.battle.AmountUtils;
import app.battle.NumberedText;
import app.client.ActorTint;
import app.client.ToggleCounter;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;
import app.model.Notification;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.ItemProto.ItemList;
import app.proto.TradeMessages.TradeOffer;
import app.proto.TradeMessages.TradeRequest;
import app.state.TradeContext;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.context.GameContext;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

/**
 * Offer items and gold to a trade partner.
 */
public class TradeOfferWindow extends TradeScreen {

    /**
     * Created in the constructor; onUpdate uses it to bring the backpack panel in line with the
     * player's backpack.
     */
    private final BackpackUpdater backpackController;

    /**
     * Null until createContent runs; its selected slots form the item part of the offer.
     */
    private ItemPanel backpack;

    private TextInput goldField;
    private TextInput shopCoinsField;
    private Label goldTaxLabel;
    private Container<Actor> offersContainer;

    /**
     * The screen opened after this one, kept so that it is updated with this screen while this one
     * is shown.
     */
    private TradeScreen nextScreen;
    /**
     * The window manager that opens the follow-up screen and reports which window is on top.
     */
    private final core.EventBus screenManager = windows;
    private final GameContext screens = context;

    public TradeOfferWindow(GameContext context, NumberedText tradeModel) {
        super(context, tradeModel);
        backpackController = new BackpackUpdater(assets, context, game, preferences);
    }

    /**
     * Calls setSelected(false) on every slot whose item is bound and shows at most one error, however
     * many slots matched. The offer view is rebuilt whether or not any slot matched.
     */
    private void checkBoundItems() {
        boolean found = false;

        // Every selected slot whose item is bound is deselected, so bound items never reach the
        // offer.
        for (ItemSlot slot : backpack.getSelectedSlots()) {
            if (slot.getItem().getAttributes().getBound()) {
                slot.setSelected(false);
                found = true;
            }
        }
        if (found) {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            Notification note = new Notification(strings.get("itemIsBound"), Notification.NotificationType.ERROR);
            context.getWorld().showNotification(note);
        }
        refreshTradeView();
    }

    private BackpackListener createBackpackListener() {
        return new BackpackListener() {
            @Override
            public void onDrop(ItemSlot from, ItemSlot to, ItemPanel panel) {
                // ignore
            }

            @Override
            public void onSelectionChanged() {
                checkBoundItems();
            }
        };
    }

    /**
     * The taxed gold shown in the label comes from the capped offered gold and the player's
     * premium flag.
     */
    private long calcTaxedGold() {
        long gold = getOfferedGold();
        return AmountUtils.computeTenPercent(gold, context.getWorld().getPlayer().isPremium());
    }

    private TradeScreen createNextScreen() {
        TradeContext tradeContext = context.getWorld().getTradeContext();

        // An incoming entry under this trade's number opens the accept window; otherwise the wait
        // window opens.
        if (tradeContext.getIncoming().get(tradeModel.getNumber()) != null) {
            return new TradeAcceptWindow(screens, tradeModel);

        } else {
            return new TradeWaitScreen(screens, tradeModel);
        }
    }

    /**
     * The typed gold is parsed against the player's current gold and premium flag, so the offer
     * never uses the raw text.
     */
    private long getOfferedGold() {
        boolean tax = context.getWorld().getPlayer().isPremium();
        return AmountUtils.parseLimitedAmount(goldField.getText(), context.getWorld().getGold(), tax);
    }

    /**
     * An empty field counts as 0. Otherwise the amount is capped at the transferable coins; for
     * example, typing 500 with 300 transferable gives 300. The 12-character limit keeps the digits
     * within long range.
     */
    private long getShopCoins() {
        String str = shopCoinsField.getText();
        if (str.isEmpty()) {
            return 0;
        }
        long limit = context.getWorld().getWallet().getTransferableCoins();
        long amount = Long.parseLong(str);

        return Math.min(limit, amount);
    }

    private void openNextScreen() {
        // Kept in a field so that onUpdate keeps forwarding updates to it.
        nextScreen = createNextScreen();
        screenManager.show(nextScreen);
    }

    private void submitTrade() {
        TradeContext tradeContext = context.getWorld().getTradeContext();

        // Only one trade may be current: while one is, an error is shown and nothing is sent.
        if (tradeContext.getCurrentTrade() != null) {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            Notification note = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            context.getWorld().showNotification(note);
            return;
        }
        Array<ItemStack> items = new Array<>();

        for (ItemSlot slot : backpack.getSelectedSlots()) {
            items.add(slot.getItem());
        }
        // The offer carries the trade number, the capped gold and coins, and the stacks of every
        // selected slot.
        TradeOffer offer = TradeOffer.newBuilder()
                .setId(tradeModel.getNumber())
                .setGold(getOfferedGold())
                .setCoins(getShopCoins())
                .setInventory(ItemList.newBuilder().addAllItem(items))
                .build();
        connection.send(ActionMessage.newBuilder()
                .setTradeRequest(TradeRequest.newBuilder()
                        .setOffer(offer))
                .build());
        // Recorded after sending, which makes the guard above block a second submit.
        tradeContext.submit(offer);
    }

    /**
     * Rebuilds the preview from the current selection and both fields, and updates the taxed gold
     * text. The checkBoundItems method, both field listeners and onUpdate call it.
     */
    private void refreshTradeView() {
        Array<ItemStack> items = new Array<>();

        for (ItemSlot slot : backpack.getSelectedSlots()) {
            items.add(slot.getItem());
        }
        LocalizedStrings localized = new LocalizedStrings(assets, "StartTrade");
        long taxedGold = calcTaxedGold();
        goldTaxLabel.setText(Formatter.format(localized.get("taxedGold"), Formatter.formatNumber(taxedGold)));

        long gold = getOfferedGold();
        long shopCoins = getShopCoins();
        // The preview is rebuilt under the name "playerOffersActor" and replaces the previous one
        // in the container.
        Actor actor = createTradePanel(items, gold, shopCoins, "playerOffersActor");
        offersContainer.setActor(actor);
        relayout();
    }

    @Override
    protected Actor createContent() {
        Skin skin = assets.getSkin();
        LocalizedStrings localized = new LocalizedStrings(assets, "StartTrade");

        BackpackListener listener = createBackpackListener();
        PanelOptions options = new PanelOptions()
                .setMultiSelect(true);
        // Multi-select lets several slots be chosen at once; the listener routes each selection
        // change through checkBoundItems.
        ItemPanelGroup tradedItems = ItemPanels.createBackpackGroup(game, connection, context, assets, preferences, listener, options);
        backpack = tradedItems.getPanel();
        backpack.setName("backpackPanel");
        ScrollPanel panelScroll = ItemPanels.createScrollPanel(tradedItems, skin);

        goldField = TextFieldFactory.createNumberField(0L, assets);
        goldField.setName("goldTextField");
        goldField.setMaxLength(12);
        // The hint shows the gold amount at build time and is not refreshed afterwards.
        goldField.setMessageText(localized.get("yourGold") + " " + context.getWorld().getGold());
        shopCoinsField = TextFieldFactory.createNumberField(0L, assets);
        shopCoinsField.setName("shopCoinsTextField");
        shopCoinsField.setMaxLength(12);
        shopCoinsField.setMessageText(localized.get("yourShopCoins") + " " + context.getWorld().getWallet().getTransferableCoins());
        goldTaxLabel = ActorWrapper.wrap(new Label("", skin, "small"));
        goldTaxLabel = ActorTint.tintIvory(goldTaxLabel);
        goldTaxLabel.setName("goldTaxLabel");

        Label shopCoinsLabel = ActorWrapper.wrap(new Label(localized.get("transferableCoins"), skin, "small"));
        shopCoinsLabel = ActorTint.tintIvory(shopCoinsLabel);

        Table moneyTable = new Table();
        moneyTable.defaults().pad(2);

        // Two columns: each icon sits beside its field, and the labels under them span both
        // columns.
        moneyTable.add(createGoldIcon());
        moneyTable.add(goldField).prefWidth(302).row();
        moneyTable.add(goldTaxLabel).prefWidth(302).colspan(2).row();
        moneyTable.add(createCoinsIcon());
        moneyTable.add(shopCoinsField).prefWidth(302).row();
        moneyTable.add(shopCoinsLabel).prefWidth(302).colspan(2);

        Table lowerTable = new Table();
        lowerTable.add(panelScroll).prefHeight(200).top();
        lowerTable.add(moneyTable).top();

        offersContainer = new Container<>();

        Label offeredLabel = createOfferedLabel(context.getWorld().getPlayer().getName());

        Actor startButton = ButtonFactory.makeBigButton(localized.get("startTrade"), skin);
        startButton.setName("startTradeButton");

        Table panelTable = new Table();
        Label label = new Label(localized.get("backpack"), skin, "small");
        panelTable.add(label).row();
        panelTable.add(lowerTable).row();
        panelTable.add(new Separator(skin)).expandX().fillX().pad(10).row();
        panelTable.add(offeredLabel).row();
        panelTable.add(offersContainer).row();
        panelTable.add(startButton).padTop(4);
        // Every change to either field rebuilds the preview, so the taxed gold text follows the
        // typed amount.
        goldField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshTradeView();
            }
        });
        shopCoinsField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshTradeView();
            }
        });
        startButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                submitTrade();
            }
        });
        return panelTable;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();

        // Updates the follow-up screen, if one was opened, before deciding whether to open a new one.
        if (nextScreen != null) {
            // The follow-up screen is updated before this window decides whether to open another
            // one.
            nextScreen.update();
        }
        ToggleCounter toggles = game.getBackpack();
        BackpackUpdater controller = backpackController;
        ItemPanel panel = backpack;
        // The controller reports whether the panel changed; only then is the preview rebuilt, so
        // that it matches the items now in the backpack.
        boolean changed = controller.update(toggles, panel, controller::getBackpackTextures, false);
        if (changed) {
            refreshTradeView();
        }
        TradeContext tradeContext = context.getWorld().getTradeContext();
        // An outgoing entry under this trade's number is what leads to the next screen.
        boolean tradeAccepted = tradeContext.getOutgoing().get(tradeModel.getNumber()) != null;

        // The next screen opens only while this window is the top window of screenManager.
        if (screenManager.getTop() == this && tradeAccepted) {
            openNextScreen();
        }
    }
}
