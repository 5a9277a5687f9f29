/*
 * Builds the item shop panel. It shows a scrollable list of every item definition with a nonzero
 * coin price, ordered by compareItems, with an amount slider, a price line with sale badges, a
 * bound-items notice and a buy button. Selecting a list entry rebuilds the slider and then
 * refreshes the details, while moving the slider refreshes the details alone. Buy opens a
 * confirmation whose callback checks coins, backpack room and any request already stored through
 * setWeather, then sends a purchase message and stores that request. Each update polls the
 * shop-coin and sales watchers, and on a change it relabels the list and reprices the selection.
 */
package app.screen;

import app.client.ActorTint;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.BoostInventory;
import app.client.InventoryOps;
import app.client.ItemIconLookup;
import app.client.ItemText;
import app.client.PriceCalculator;
import app.ui.GestureHints;
import app.ui.SaleBadges;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.RegionImage;
import app.ui3.SliderWidget;
import app.battle.BuyCoinsAction;
import app.property.watch.PropertyWatchers;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.model.Notification;
import app.entity.PlayerProfile;

import app.assets.AssetCatalog;
import app.assets.Assets;
import app.client.GameSettings;

import app.data.ItemDefs;

import app.data.Inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import ui.details.RewardInitializer;

import app.panel.BasePanel;
import app.context.GameContext;

public class ItemShopScreen extends BasePanel {
    private SelectableList<String> itemList;
    private ActionButton buyButton;
    private Label costShopCoinsLabel;
    private Table costSalesCoinsTable;
    private AppDialog confirmDialog;
    private Container<Actor> amountContainer;
    private SliderWidget amountSlider;
    private Container<Actor> boundContainer;
    /**
     * Filled once by sortItems in createContent. Its order must match the entries of itemList,
     * because getSelectedItem uses the list's selected index directly as an index into this array.
     */
    private Array<ItemDefs.ItemRecord> shopItems;
    final private BuyCoinsAction itemPanel;
    /**
     * onUpdate rebuilds the list and the details only when updateAll on these watchers returns
     * true.
     */
    final private PropertyWatchers shopFlag;
    /**
     * These alias the inherited assets, context and preferences fields, read during instance
     * initialisation after the superclass constructor has run.
     */
    private final Assets resources = assets;
    private final GameContext Context2 = context;
    private final GameSettings GameLocale = preferences;

    public ItemShopScreen(final GameContext context) {
        super(context);

        // BuyCoinsAction gets a lambda rather than a Stage, so the current stage field is read
        // each time the lambda is called, not fixed at construction. Here it is used only for
        // canAffordCoins.
        itemPanel = new BuyCoinsAction(resources, () -> getStage(), game, context.getAdManager());
        shopFlag = new PropertyWatchers(game, PropertyWatchers.PropertyKind.SHOP_COINS, PropertyWatchers.PropertyKind.SALES);
    }

    /**
     * Rebuilds shopItems from all item definitions and sorts them. createContent calls it before
     * the list widgets are wired, so the indices of rebuildItemList and getSelectedItem line up
     * with this array.
     */
    private void sortItems() {
        shopItems = new Array<>();

        for (final ItemDefs.ItemRecord item : Context2.getData().definitions().getItems().getAll()) {
            if (item.getPrice() == 0) {
                // Items without a coin price are not sold in the item shop.
                continue;
            }
            shopItems.add(item);
        }

        shopItems.sort((item1, item3) -> compareItems(item1, item3));
    }

    /**
     * maxCount is the count chosen on the slider, not an upper bound. amount is the total price:
     * the discounted unit price times the count, so a unit price of 80 and a count of 5 give 400.
     * If the total is unaffordable, this method returns without showing any notification.
     */
    private void purchaseItem(final ItemDefs.ItemRecord item, final int maxCount) {
        // See if the player can afford it.
        int amount = getAffordableAmount(item) * maxCount;

        if (!itemPanel.canAffordCoins(amount)) {
            return;
        }

        // Verify inventory space.
        final LocalizedStrings strings = new LocalizedStrings(resources, "Status");
        final Inventory inventory = Context2.getData().definitions().getItems();
        // findSlotFor is given the remaining capacity and a stack of the requested count. A result
        // of -1 means the backpack cannot take the stack.
        final int freeSlots = InventoryOps.getRemainingCapacity(game);
        final app.proto.ItemProto.ItemStack itemStack = buildItemStack(maxCount, item);
        int slot = app.inventory.ItemStacking.findSlotFor(game.getBackpack(), freeSlots, itemStack, inventory);

        if (slot == -1) {
            game.showNotification(new Notification(strings.get("backpackIsFull")));
            return;
        }

        // Verify any running actions.
        if (game.getWeather() != null) {
            game.showNotification(new Notification(strings.get("notPossible")));
            return;
        }

        // Send request.
        final CaptchaProto.OutfitPurchaseRequest request =
                CaptchaProto.OutfitPurchaseRequest.newBuilder().setItem(
                        CaptchaProto.OutfitPurchaseRequest.Kind.newBuilder().setItemId(item.getId()).setCount(maxCount))
                        .setPrice(amount)
                        .build();

        connection.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(
                CaptchaProto.SettingsUpdate.newBuilder().setPurchase(
                        request)).build());
        // Storing the sent request marks a purchase as pending, which the check above relies on.
        game.setWeather(request);
    }

    /**
     * The item and the slider value are read when Buy is pressed and captured in the callback. The
     * confirmed purchase therefore uses them even if the selection or slider changes while the
     * dialog is open. The returned dialog is kept so onHide can close it.
     */
    private void confirmPurchase() {
        final ItemDefs.ItemRecord item = getSelectedItem();
        final int amount = (int) amountSlider.getValue();
        final LocalizedStrings strings = new LocalizedStrings(resources, "ItemShop");

        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, resources, strings.get("confirm"),
                () -> buyItemCallback(item, amount));
    }

    private int compareItems(final ItemDefs.ItemRecord item1, final ItemDefs.ItemRecord item2) {
        // Sort by id, highest first.
        return -Integer.compare(item1.getId(), item2.getId());
    }

    /**
     * Returns a notice only when the bind-state timestamp is nonzero and the item is not tradable.
     * Otherwise it returns null, which leaves boundContainer empty.
     */
    private Actor createBoundItemsWidget(final ItemDefs.ItemRecord item) {
        Actor actor = null;

        if (game.getBindState().getTimestamp() != 0 && !item.getTradable()) {
            final Skin skin = resources.getSkin();
            final LocalizedStrings strings = new LocalizedStrings(resources, "ItemShop");
            final Label label = ActorTint.tintWine(ActorWrapper.wrap(
                    new Label(strings.get("boundItems"), skin, "small")));

            final Table table = new Table();
            table.add(label).prefWidth(302).padTop(4);
            actor = table;
        }

        return actor;
    }

    private app.proto.ItemProto.ItemStack buildItemStack(final int count, final ItemDefs.ItemRecord item) {
        return app.proto.ItemProto.ItemStack.newBuilder().setCount(count).setItemId(item.getId()).build();
    }

    /**
     * Example: a price of 80 and a count of 5 give "80x5 = 400", with the numbers as formatNumber
     * renders them. A zero price shows "-". The product is taken in long, so large totals do not
     * wrap as an int would.
     */
    private String formatPrice(final long price, final long count) {
        final String result;
        if (price == 0) {
            result = "-";
        } else {
            final com.badlogic.gdx.utils.StringBuilder priceStr = Formatter.formatNumber(price);
            final com.badlogic.gdx.utils.StringBuilder countStr = Formatter.formatNumber(count);
            final com.badlogic.gdx.utils.StringBuilder totalStr = Formatter.formatNumber(price * count);
            result = priceStr.append('x').append(countStr).append(" = ").append(totalStr)
                    .toString();
        }
        return result;
    }

    /**
     * The icon is tinted only when SlotChecks reports the item unusable for the player's level and
     * vocation. A sale icon is stacked on top when the boost inventory gives the item a positive
     * discount.
     */
    private WidgetGroup createItemWidget(final ItemDefs.ItemRecord item) {
        final PlayerProfile profile = game.getPlayer();
        final AssetCatalog assets = Context2.getData().sprites().getItems();
        final boolean usable = rules.SlotChecks.isUsable(
                item, profile.getLevel(), profile.getVocation());
        final RegionImage icon = ItemIconLookup.findIcon(assets, item.getId());

        final Stack stack = new Stack();
        stack.add(ActorTint.tintConditional(!usable, icon));

        if (game.getShop().getBoostInventory().getDiscount(AttributeField.ITEM_ID, item.getId()) > 0) {
            stack.add(new RegionImage(resources.getSkin().getRegions("icon_sale")));
        }

        return stack;
    }

    /**
     * Passed to RewardInitializer as a callback. It returns null when nothing is selected;
     * otherwise it returns a stack of the selected item at the slider's current count.
     */
    private app.proto.ItemProto.ItemStack buildSelectedRequest() {
        final app.proto.ItemProto.ItemStack result;
        final ItemDefs.ItemRecord item = getSelectedItem();
        if (item == null) {
            result = null;
        } else {
            result = app.proto.ItemProto.ItemStack.newBuilder()
                    .setItemId(item.getId())
                    .setCount((int) amountSlider.getValue())
                    .build();
        }
        return result;
    }

    /**
     * An index of -1 means no selection and maps to null. Any other index is looked up in
     * shopItems, which shares the list's order.
     */
    private ItemDefs.ItemRecord getSelectedItem() {
        final ItemDefs.ItemRecord result;

        final int index = itemList.getSelectedIndex();
        if (index == -1) {
            result = null;
        } else {
            result = shopItems.get(index);
        }

        return result;
    }

    /**
     * The slider maximum is the item's stack size. With no selection it is 1, so the slider still
     * gets a valid 1 to 1 range.
     */
    private int getSelectedMaxAmount() {
        final int result;
        final ItemDefs.ItemRecord item = getSelectedItem();
        if (item == null) {
            result = 1;
        } else {
            result = item.getStackSize();
        }
        return result;
    }

    /**
     * Gives the per-item price after applying the item's discount percent from the boost
     * inventory. purchaseItem and refreshDetails both treat it as the unit cost.
     */
    private int getAffordableAmount(final ItemDefs.ItemRecord item) {
        return PriceCalculator.applyDiscount(item.getPrice(), game.getShop().getBoostInventory().getDiscount(AttributeField.ITEM_ID, item.getId()));
    }

    // Function interfaces.

    private Image createCoinIcon() {
        return new Image(resources.getSkin().getRegion("icon_kakele_coins"));
    }

    private void buyItemCallback(final ItemDefs.ItemRecord item, final int amount) {
        purchaseItem(item, amount);
    }

    private Stage getStage() {
        return stage;
    }

    // GUI events.

    private void refreshAmountSlider() {
        final int maxAmount = getSelectedMaxAmount();

        // Add amount slider.
        amountSlider = new SliderWidget(1, maxAmount, 1, false, resources.getSkin(), "defaultHorizontal");
        amountSlider.setName("amountSlider");
        amountSlider.setValue(1);
        amountSlider.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                refreshDetails();
            }
        });

        final Table table = new Table();
        table.add(amountSlider).prefWidth(302).row();

        amountContainer.setActor(table);
    }

    /**
     * With no selection, only the buy button is disabled and the previous price text stays.
     * Otherwise the method shows the discounted unit price times the slider count, lets SaleBadges
     * add a badge from the normal price, discount percent and hours left, enables Buy, swaps the
     * bound-items notice and relays out the panel.
     */
    private void refreshDetails() {
        final ItemDefs.ItemRecord item = getSelectedItem();

        if (item == null) {
            buyButton.setDisabled(true);
            return;
        }

        final int amount = (int) amountSlider.getValue();
        final int normalCost = item.getPrice();
        final BoostInventory boostInventory = game.getShop().getBoostInventory();
        final int discountPercent = boostInventory.getDiscount(AttributeField.ITEM_ID, item.getId());
        final int discountedCost = getAffordableAmount(item);
        costShopCoinsLabel.setText(formatPrice(discountedCost, amount));
        SaleBadges.addDiscountBadge(
                normalCost,
                discountPercent,
                boostInventory.getHoursLeft(),
                resources,
                costSalesCoinsTable);

        buyButton.setDisabled(false);
        final Actor boundWidget = createBoundItemsWidget(item);
        boundContainer.setActor(boundWidget);
        relayout();
    }

    /**
     * Entry i of both the names and the icons comes from shopItems[i], which keeps the list index,
     * the icon and the record aligned.
     */
    private void rebuildItemList() {
        final Array<String> elements = new Array<>();
        final Array<WidgetGroup> decorations = new Array<>();

        for (final ItemDefs.ItemRecord item : shopItems) {
            elements.add(ItemText.localize(GameLocale.getLanguage(), item.getName()));
            decorations.add(createItemWidget(item));
        }

        itemList.setItems(elements);
        itemList.setIcons(decorations);
    }

    @Override
    protected void onShown()
    {
        GestureHints.showHoldHint(itemList, resources, GameLocale);
    }

    /**
     * A confirmation still open is hidden so it does not stay on screen after the panel goes away.
     */
    @Override
    protected void onHide() {
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
    }

    @Override
    protected Actor createContent() {
        final Skin skin = resources.getSkin();
        final LocalizedStrings strings = new LocalizedStrings(resources, "ItemShop");

        // Make item select box.
        itemList = new SelectableList<>(skin);
        itemList.setName("itemList");
        // shopItems must exist before RewardInitializer and the listeners can resolve a selection.
        sortItems();
        RewardInitializer.attach(itemList, game, resources, Context2, GameLocale, () -> buildSelectedRequest());

        // Make right side.
        final ScrollPanel rightSideScrollPane = new ScrollPanel(itemList, skin, "semiTransparent");

        // Make cost display.
        costShopCoinsLabel = new Label("-", skin, "small");
        costShopCoinsLabel.setName("costShopCoinsLabel");
        costSalesCoinsTable = new Table();
        costSalesCoinsTable.setName("costSalesCoinsTable");
        final Actor costShopCoinsStack = SaleBadges.combineLabelAndTable(
                costShopCoinsLabel,
                costSalesCoinsTable);

        amountContainer = new Container<>();
        boundContainer = new Container<>();
        boundContainer.setName("boundContainer");
        boundContainer.fill();

        buyButton = ButtonFactory.makeBigButton(strings.get("buy"), skin);
        buyButton.setName("buyButton");

        final Table priceTable = new Table();
        priceTable.add(createCoinIcon()).width(34).left().padRight(2);
        priceTable.add(costShopCoinsStack).expandX().right().row();

        priceTable.add(boundContainer).colspan(2).growX().row();

        priceTable.add(buyButton).colspan(2).padTop(4);

        // Make user interface.
        final Table table = new Table();
        table.add(rightSideScrollPane).prefWidth(302).height(250).row();
        table.add(amountContainer).growX().padTop(4).row();
        table.add(priceTable).growX().padTop(4).row();

        // The slider is rebuilt before the details are refreshed, because refreshDetails reads the
        // slider's value and needs the new range.
        itemList.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                refreshAmountSlider();
                refreshDetails();
            }
        });

        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmPurchase();
            }
        });

        // Initial fill: when nothing is selected, this yields a 1 to 1 slider and a disabled buy
        // button.
        refreshAmountSlider();
        refreshDetails();

        return table;
    }

    @Override
    protected void onUpdate() {
        // The item names and icons are rebuilt only when a watched shop-coin or sales property
        // changed, so sale icons and prices follow those changes.
        if (shopFlag.updateAll()) {
            rebuildItemList();
            refreshDetails();
        }
    }

    @Override
    protected String getKey() {
        return "inventory";
    }

    @Override
    protected String getTitle() {
        final LocalizedStrings strings = new LocalizedStrings(resources, "ItemShop");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(resources.getSkin().getRegion("icon_item_shop"));
    }
}
