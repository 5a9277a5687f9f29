/*
 * Shows an NPC shop panel. The player picks an offer from the active mount's shop list and chooses
 * an amount with a slider. The purchase is paid in gold, reputation coins and, for unlocked
 * offers, a count of one backpack item type. createBody builds the widgets, fills the list and
 * wires the list, slider and buttons. Every selection or slider change goes through refreshAll,
 * which recomputes prices and enables or disables the buy button. onStageChanged refreshes
 * everything when the currency watcher reports a change, and it forwards updates to the sell-loot
 * window.
 */
package app.screen;

import app.assets.AssetCatalog;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.entity.Entity;
import app.model.Notification;
import app.entity.PlayerProfile;

import app.data.Inventory;

import app.proto.Upgrades;

import app.data.ItemDefs;

import rules.ShopRules;

import app.battle.CoinRewardTable;

import app.client.ActorTint;
import app.client.ItemIconLookup;
import app.client.InventoryOps;
import app.client.ItemText;

import app.property.watch.PropertyWatchers;

import app.ui.GestureHints;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.widgets.SelectableList;
import app.ui3.Separator;
import app.ui3.SliderWidget;

import ui.details.RewardInitializer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.OutfitRequest;

import java.util.List;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;

import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;
import app.world.GameWorld;
import core.EventBus;

import app.data.CatalogMap;

public class ItemShop extends BaseNpcPanel {
    /**
     * Watches gold, reputation coins and the backpack. It is built in the constructor, after the
     * field initializers below have copied the inherited references, so gameContext is already set
     * when it is passed in.
     */
    private final PropertyWatchers currencyWatcher;
    /**
     * These aliases copy inherited fields once. Java runs field initializers after the superclass
     * constructor returns, so they see the values that constructor assigned.
     */
    private final GameWorld gameContext = game;
    private final GameContext context2 = context;
    private final GameContext screenContext = context;
    private final GameSettings gameLocale = preferences;
    private final ActionQueue client = connection;
    private final EventBus windowManager = windows;

    private SelectableList<String> itemList;
    private ActionButton buyButton;
    private Label costGoldLabel;
    private Label costReputationCoinsLabel;
    private Container<CoinRewardTable> costItemCoinContainer;
    private CoinRewardTable costItemCoinActor;
    private SliderWidget amountSlider;
    private Container<Actor> amountContainer;
    private CountLabel playerGoldLabel;
    private CountLabel playerReputationCoinsLabel;
    private Container<CoinRewardTable> playerItemCoinContainer;
    private CoinRewardTable playerItemCoinActor;
    /**
     * Offers of the active mount's shop, in the same order as the names in itemList.
     * getSelectedItem uses the list's selected index to read this list directly.
     */
    private List<Upgrades.Entry.Offer> shopItems;
    /**
     * Created on first use by showSellLootWindow and reused afterwards. It stays null until then,
     * which onStageChanged checks before updating it.
     */
    private LootWindow sellLootWindow;

    public ItemShop(GameContext windowContext) {
        super(windowContext);
        currencyWatcher = new PropertyWatchers(gameContext,
                PropertyWatchers.PropertyKind.GOLD,
                PropertyWatchers.PropertyKind.REPUTATION_COINS,
                PropertyWatchers.PropertyKind.BACKPACK);
    }

    /**
     * Builds parallel name and icon arrays with one entry per offer, so row i of the list matches
     * shopItems index i.
     */
    private void loadItems() {
        Array<String> items = new Array<>();
        Array<Image> icons = new Array<>();
        CatalogMap catalog = context2.getData().definitions().getItems();
        AssetCatalog resources = context2.getData().sprites().getItems();
        PlayerProfile player = gameContext.getPlayer();
        for (Upgrades.Entry.Offer offer : shopItems) {
            // The catalog entry is cast to ItemRecord so its name can be localized and passed to
            // the affordability check.
            ItemDefs.ItemRecord item = (ItemDefs.ItemRecord) catalog.get(offer.getItemId());
            items.add(ItemText.localize(gameLocale.getLanguage(), item.getName()));
            boolean canAfford = ShopRules.isAffordable(item, player.getLevel(), player.getMoney());
            // Icons of items the player cannot afford at the current level and money are tinted.
            // Icons of affordable items are added as looked up.
            Image icon = ActorTint.tintConditional(!canAfford, ItemIconLookup.findIcon(resources, offer.getItemId()));
            icons.add(icon);
        }
        itemList.setItems(items);
        itemList.setIcons(icons);
        var screen = this;
        // Hands the list a supplier that builds a stack from the current selection and slider
        // amount. The supplier yields null when nothing is selected.
        RewardInitializer.attach(itemList, gameContext, assets, context2, gameLocale, () -> screen.createSelectedRequest());
    }

    /**
     * Only backpack space is checked here, because paying is gated by refreshPrices disabling the
     * button. When the stack fits, a buy request with the item id, the amount and the active
     * mount's id as player id is queued.
     */
    private void buy() {
        Upgrades.Entry.Offer selectedOffer = getSelectedItem();
        // The slider runs from 1 in steps of 1, so the cast to int drops nothing.
        int amount = (int) amountSlider.getValue();
        LocalizedStrings language = new LocalizedStrings(assets, "Status");
        Entity player = gameContext.getActiveMount();
        Inventory itemDefinitions = context2.getData().definitions().getItems();
        int remainingCapacity = InventoryOps.getRemainingCapacity(gameContext);
        ItemProto.ItemStack request = createItemRequest(amount, selectedOffer);
        // -1 means the items do not fit into the backpack
        if (app.inventory.ItemStacking.findSlotFor(gameContext.getBackpack(), remainingCapacity, request, itemDefinitions) == -1) {
            Notification notification = new Notification(language.get("backpackIsFull"), Notification.NotificationType.ERROR);
            gameContext.showNotification(notification);
            return;
        }
        OutfitRequest.BuyRequest msg = OutfitRequest.BuyRequest.newBuilder()
                .setItemId(selectedOffer.getItemId())
                .setAmount(amount)
                .setPlayerId(player.getId())
                .build();
        client.send(ClientMessage.ActionMessage.newBuilder().setTaskUpdate(
                        OutfitRequest.TaskUpdate.newBuilder().setBuy(msg))
                .build());
    }

    // "-" when free, otherwise "price x amount = total"
    private String formatCost(long price, long amount) {
        // A zero price shows "-" instead of a multiplication, for example for an offer with no
        // reputation cost.
        if (price == 0) return "-";
        com.badlogic.gdx.utils.StringBuilder priceStr = Formatter.format(price);
        com.badlogic.gdx.utils.StringBuilder amountStr = Formatter.format(amount);
        // Example: a price of 25 and an amount of 4 give "25x4 = 100", with each number rendered
        // by Formatter.
        com.badlogic.gdx.utils.StringBuilder totalStr = Formatter.format(price * amount);
        return priceStr
                .append('x').append(amountStr)
                .append(" = ").append(totalStr)
                .toString();
    }

    private Image createGoldIcon() {
        return new Image(assets.getSkin().getRegion("icon_gold"));
    }

    private ItemProto.ItemStack createItemRequest(int amount, Upgrades.Entry.Offer selectedOffer) {
        return ItemProto.ItemStack.newBuilder()
                .setCount(amount)
                .setItemId(selectedOffer.getItemId())
                .build();
    }

    /**
     * Counts backpack items whose type equals the cost's type. The same count is shown to the
     * player and compared against the item price.
     */
    private int countOwnedItems(Upgrades.Entry.Cost cost) {
        return InventoryOps.countItemsOfType(cost.getType(), gameContext.getBackpack().values());
    }

    private Image createReputationIcon() {
        return new Image(assets.getSkin().getRegion("icon_reputation_coins"));
    }

    private ItemProto.ItemStack createSelectedRequest() {
        Upgrades.Entry.Offer selected = getSelectedItem();
        if (selected == null) return null;
        int amount = (int) amountSlider.getValue();
        return createItemRequest(amount, selected);
    }

    /**
     * Returns null when the list has no selection (index -1). Otherwise it returns the offer at
     * the same index.
     */
    private Upgrades.Entry.Offer getSelectedItem() {
        int selectedIndex = itemList.getSelectedIndex();
        if (selectedIndex == -1) return null;
        return shopItems.get(selectedIndex);
    }

    /**
     * The slider maximum is the selected item's stack size, so one purchase never exceeds one
     * stack. With no selection the range is 1 to 1.
     */
    private int getMaxAmount() {
        Upgrades.Entry.Offer selected = getSelectedItem();
        if (selected == null) return 1;
        return context2.getData().definitions().getItems().get(selected.getItemId()).getStackSize();
    }

    private void showSellLootWindow() {
        if (sellLootWindow == null) {
            sellLootWindow = new LootWindow(screenContext);
        }
        windowManager.show(sellLootWindow);
    }

    /**
     * Replaces the slider on every call so its range matches the newly selected item, and the
     * value restarts at 1. amountContainer must already exist before this runs.
     */
    private void setupAmountSlider() {
        int maxAmount = getMaxAmount();
        Skin skin = assets.getSkin();
        amountSlider = new SliderWidget(1f, maxAmount, 1f, false, skin, "defaultHorizontal");
        amountSlider.setName("amountSlider");
        amountSlider.setValue(1);
        amountSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (gameContext.getActiveMount() != null) {
                    refreshAll();
                }
            }
        });
        Table table = new Table();
        table.add(amountSlider).prefWidth(332.2f).row();
        amountContainer.setActor(table);
    }

    /**
     * Only called from refreshPrices after its null check, so an offer is always selected here.
     * For a locked offer both item-coin containers are emptied and the method returns after
     * relayout. For an unlocked offer both show the cost item's sprites, with the cost line and
     * the owned count respectively.
     */
    private void updateItemCoins() {
        Upgrades.Entry.Offer selectedItem = getSelectedItem();
        costItemCoinContainer.setActor(selectedItem.getUnlocked() ? costItemCoinActor : null);
        playerItemCoinContainer.setActor(selectedItem.getUnlocked() ? playerItemCoinActor : null);
        relayout();
        if (!selectedItem.getUnlocked()) return;
        Upgrades.Entry.Cost cost = selectedItem.getCost();
        int amount = (int) amountSlider.getValue();
        // Sprites are looked up by the cost type number converted to a string.
        Array<TextureRegion> itemImages = new Array<>(context2.getData().sprites().getItems().lookup(String.valueOf(cost.getType())));
        String amountText = formatCost(cost.getAmount(), amount);
        costItemCoinActor.setCoinDisplay(itemImages, amountText);
        com.badlogic.gdx.utils.StringBuilder count = Formatter.format(countOwnedItems(cost));
        playerItemCoinActor.setCoinDisplay(itemImages, count);
    }

    private void refreshPrices() {
        Upgrades.Entry.Offer selected = getSelectedItem();
        if (selected == null) {
            buyButton.setDisabled(true);
            return;
        }
        int amount = (int) amountSlider.getValue();
        long gold = selected.getGoldCost();
        costGoldLabel.setText(formatCost(gold, amount));
        costReputationCoinsLabel.setText(formatCost(selected.getReputationCost(), amount));
        playerGoldLabel.setCount(gameContext.getGold());
        playerReputationCoinsLabel.setCount(gameContext.getReputationCoins());
        updateItemCoins();
        // Example: a gold cost of 10, an amount of 4 and 35 gold give a gold price of 40, so the
        // button is disabled. Falling short in any one of the three currencies is enough to
        // disable it.
        int goldPrice = selected.getGoldCost() * amount;
        int rcPrice = selected.getReputationCost() * amount;
        int itemPrice = selected.getCost().getAmount() * amount;
        boolean buyDisabled = gameContext.getGold() < goldPrice
                || gameContext.getReputationCoins() < rcPrice
                || countOwnedItems(selected.getCost()) < itemPrice;
        buyButton.setDisabled(buyDisabled);
    }

    private void refreshAll() {
        refreshPrices();
        relayout();
    }

    @Override
    Actor createBody() {
        Skin skin = assets.getSkin();
        LocalizedStrings language = new LocalizedStrings(assets, "ItemNpc");
        itemList = new SelectableList<>(skin);
        itemList.setName("itemList");
        // The active mount must be set when the body is built. Its offers fix the list contents
        // until the body is built again.
        shopItems = gameContext.getActiveMount().getDefinition().getShop().getOffersList();
        loadItems();
        ScrollPanel pane = new ScrollPanel(itemList, skin, "semiTransparent");
        costGoldLabel = new Label("-", skin, "small");
        costGoldLabel.setName("costGoldLabel");
        costReputationCoinsLabel = new Label("-", skin, "small");
        costReputationCoinsLabel.setName("costReputationCoinsLabel");
        costItemCoinActor = new CoinRewardTable(skin);
        costItemCoinActor.setName("costItemCoinActor");
        costItemCoinContainer = new Container<>();
        amountContainer = new Container<>();
        buyButton = ButtonFactory.makeBigButton(language.get("buy"), skin);
        buyButton.setName("buyButton");
        playerGoldLabel = new CountLabel(skin, "small");
        playerGoldLabel.setName("playerGoldLabel");
        playerReputationCoinsLabel = new CountLabel(skin, "small");
        playerReputationCoinsLabel.setName("playerReputationCoinsLabel");
        playerItemCoinActor = new CoinRewardTable(skin);
        playerItemCoinActor.setName("playerItemCoinActor");
        playerItemCoinContainer = new Container<>();
        Actor sellLoot = ButtonFactory.makeBigSecondaryButton(language.get("sellLoot"), skin);
        sellLoot.setName("sellLootButton");

        Table itemCosts = new Table();
        itemCosts.add(createGoldIcon()).padRight(2);
        itemCosts.add(costGoldLabel);
        // An empty growing cell pushes the reputation cost to the right edge.
        itemCosts.add().growX();
        itemCosts.add(createReputationIcon()).padRight(2);
        itemCosts.add(costReputationCoinsLabel).row();
        // The item-coin cost spans the two left columns and stays empty for locked offers.
        itemCosts.add(costItemCoinContainer).left().colspan(2).row();

        Table priceWrapper = new Table();
        priceWrapper.add(itemCosts).growX().row();
        priceWrapper.add(buyButton).row();

        Table left = new Table();
        left.add(pane).prefWidth(377.5f).height(340f).row();

        Table playerCosts = new Table();
        playerCosts.add(new Label(language.get("yourGold"), skin, "small")).colspan(5).row();
        playerCosts.add(createGoldIcon()).padRight(2);
        playerCosts.add(playerGoldLabel);
        playerCosts.add().growX();
        playerCosts.add(createReputationIcon()).padRight(2);
        playerCosts.add(playerReputationCoinsLabel).row();
        playerCosts.add(playerItemCoinContainer).left().colspan(2).row();

        Table buyLayout = new Table();
        buyLayout.add(amountContainer).prefWidth(302).row();
        buyLayout.add(priceWrapper).growX().padTop(4).row();
        buyLayout.add(new Separator(skin)).growX().pad(10).row();
        buyLayout.add().growY().row();
        buyLayout.add(playerCosts).growX().padTop(4).row();
        buyLayout.add(sellLoot).padTop(4).row();

        Table root = new Table();
        root.add(left).growY().top();
        root.add(new Separator(skin)).growY().pad(10);
        root.add(buyLayout).growY().top();

        itemList.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // A new selection rebuilds the slider first, so prices are computed with the new
                // item's range and an amount of 1.
                setupAmountSlider();
                refreshAll();
            }
        });
        buyButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                buy();
            }
        });
        sellLoot.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                showSellLootWindow();
            }
        });
        setupAmountSlider();
        refreshAll();
        return root;
    }

    @Override
    public void onStageChanged() {
        // Refreshes only when the watcher reports a change in gold, reputation coins or backpack,
        // rather than on every stage update.
        if (currencyWatcher.updateAll()) {
            refreshAll();
        }
        if (sellLootWindow != null) {
            sellLootWindow.update();
        }
    }

    @Override
    protected void onShown() {
        GestureHints.showHoldHint(itemList, assets, gameLocale);
    }

    @Override
    protected String getKey() {
        return "item_shop";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "ItemNpc").get("title");
    }
}
