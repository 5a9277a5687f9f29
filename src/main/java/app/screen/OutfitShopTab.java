/*
 * Runs an NPC outfit shop. It lists the outfits that are for sale and not yet owned, shows the
 * gold and coin prices, required items and premium marker of the selected one, and offers a buy
 * button. refreshOutfits fills the outfits array and the list in the same id order, so a list
 * index is an index into outfits. onSelectionChanged then fills the labels, requirement table and
 * button state from that entry. Buying checks coins through BuyCoinsAction and refuses while
 * another outfit request is pending; otherwise it records and sends an OutfitRequest.
 * onStageChanged updates an open shop window and rebuilds the list when the backpack, outfits,
 * premium or gold watchers return true.
 */
package app.screen;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.battle.BuyCoinsAction;
import app.battle.PremiumKeyValueRow;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.client.InventoryOps;
import app.client.ItemText;
import app.client.OutfitFactory;

import app.property.watch.PropertyWatchers;

import app.ui.OutfitRenderer;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.outfits.MountData;

import app.model.Notification;

import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.OutfitRequest;

import app.util.LocalizedStrings;

import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;
import core.EventBus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

/**
 *  Tab for showing the outfit shop
 *  
 */
public class OutfitShopTab extends BaseNpcPanel {

    // PropertyWatchers
    private final PropertyWatchers featureGate;

    // Logic to buy
    private final BuyCoinsAction outfitPreview;

    // State
    private final Array<MountData.MonsterDef> outfits;

    // Views
    private SelectableList<String> outfitList;
    /**
     * Shows the selected outfit's gold price; clearCount empties it when nothing is selected.
     */
    private CountLabel goldLabel;
    private CountLabel coinsLabel;
    /**
     * Created once and added to itemsTable again whenever an outfit has no requirements or nothing
     * is selected.
     */
    private Label noneLabel;
    private Table itemsTable;
    private PremiumKeyValueRow currencyPanel;
    private ActionButton buyButton;
    // Windows
    private OutfitShopWindow shopWindow;
    /**
     * Aliases under other names for the settings, context, window bus and network queue.
     */
    private final GameSettings gameLocale = preferences;
    private final GameContext sessionData = context;
    private final EventBus screens = windows;
    private final ActionQueue client = connection;

    public OutfitShopTab(GameContext sessionData) {
        super(sessionData);

        // The stage is passed as a supplier, so BuyCoinsAction reads the stage field when it needs
        // it, not the field's value during construction.
        this.outfitPreview = new BuyCoinsAction(
                assets, () -> getStage(), game, sessionData.getAdManager()
        );
        this.outfits = new Array<>();
        // Watches the four property kinds that the shop displays or checks: backpack, owned
        // outfits, premium status and gold.
        this.featureGate = new PropertyWatchers(
                game, PropertyWatchers.PropertyKind.BACKPACK, PropertyWatchers.PropertyKind.OUTFITS,
                PropertyWatchers.PropertyKind.PREMIUM, PropertyWatchers.PropertyKind.GOLD
        );
    }

    private void buyOutfit(MountData.MonsterDef monster) {
        // Stops when BuyCoinsAction reports that the coin price is not affordable; no request is
        // sent in that case.
        if (!outfitPreview.canAffordCoins(monster.getCoinPrice())) {
            return;
        }
        // Only one outfit request may be pending at a time. A second buy shows the localized
        // notPossible error instead of sending.
        if (game.getPendingOutfitRequest() != null) {
            final LocalizedStrings s = new LocalizedStrings(assets, "Status");
            final Notification n = new Notification(
                    s.get("notPossible"), Notification.NotificationType.ERROR
            );
            game.showNotification(n);
            return;
        }

        // Send the server a message
        final OutfitRequest.Entry checkoutRequest = OutfitRequest.Entry.newBuilder()
                .setPlayerId(game.getPlayer().getId())
                .setOutfitId(monster.getId())
                .build();
        // The request is recorded as pending before it is sent, so a click arriving in between is
        // turned away by the check above.
        game.setPendingOutfitRequest(checkoutRequest);
        client.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setEntry(checkoutRequest))
                        .build()
        );
    }

    // Send a client-server message with the selected outfit
    private void buySelected() {
        // Requires a selected index; clearSelection disables the buy button when there is none.
        buyOutfit(outfits.get(outfitList.getSelectedIndex()));
    }

    // Whether the player has the gold, items and premium status the outfit requires
    private boolean canBuy(MountData.MonsterDef outfit) {
        // Compare the gold
        if (game.getGold() < outfit.getGoldPrice()) {
            // A gold balance below the price fails at once. The coin price is not checked here;
            // buyOutfit checks it.
            return false;
        }
        // Compare required items
        for (MountData.MonsterDef.OutfitRequirement req : outfit.getRequirementsList()) {
            // Example: requiring 5 of an item type while the backpack holds 3 of that type makes
            // this return false.
            if (getOwnedCount(req.getItemType()) < req.getAmount()) {
                return false;
            }
        }
        // All good
        return !outfit.getPremiumOnly() || game.getPlayer().isPremium();
    }

    // Compares two outfits by their ids
    private int compareOutfits(MountData.MonsterDef a, MountData.MonsterDef b) {
        // Sorts by ascending id, the order shared by the list and the outfits array.
        return Integer.compare(a.getId(), b.getId());
    }

    // Counts the player's items of the given type
    private int getOwnedCount(int itemType) {
        // Counts over every value in the backpack map.
        return InventoryOps.countItemsOfType(itemType, game.getBackpack().values());
    }

    private Stack createRequirement(MountData.MonsterDef.OutfitRequirement requirement) {
        // Shows the requirement as an item stack whose count is the required amount, not the
        // amount the player owns.
        final ItemProto.ItemStack item = ItemProto.ItemStack.newBuilder()
                .setItemId(requirement.getItemType())
                .setCount(requirement.getAmount())
                .build();
        final ItemWidgetOptions options = new ItemWidgetOptions().setShowCount(true).setShowBadge(true);
        return ItemStackFactory.createItemStack(
                item, gameLocale, assets, context, options
        );
    }

    // The localized name of the given outfit
    private String getOutfitName(MountData.MonsterDef outfit) {
        return ItemText.localize(gameLocale.getLanguage(), outfit.getName());
    }

    private Stage getStage() {
        return stage;
    }

    private void openShop() {
        shopWindow = new OutfitShopWindow(sessionData);
        screens.open(shopWindow);
    }

    // Collects the outfits for sale that the player doesn't own yet, sorted by id
    private void loadOutfits(Array<MountData.MonsterDef> outputArray) {
        outputArray.clear();
        // Owned outfit ids are skipped, so an outfit leaves the list at the first refresh after
        // the player owns it.
        final IntSet outfitIds = game.getOwnedItems().getOutfitIds();
        for (MountData.MonsterDef outfit : context.getData().definitions().getOutfits().getAll()) {
            if (outfit.getForSale() && !outfitIds.contains(outfit.getId())) {
                outputArray.add(outfit);
            }
        }
        outputArray.sort((a, b) -> compareOutfits(a, b));
    }

    // Show the items required for buying the outfit
    private void showRequirements(MountData.MonsterDef outfit) {
        // Clear the panel and fill it with item requirements
        itemsTable.clearChildren();
        for (MountData.MonsterDef.OutfitRequirement requirement : outfit.getRequirementsList()) {
            itemsTable.add(createRequirement(requirement));
        }
        // The table is empty here only when the outfit lists no requirements; noneLabel then fills
        // the row at 34 px height.
        if (itemsTable.getChildren().isEmpty()) {
            itemsTable.add(noneLabel).prefHeight(34f);
        }
    }

    /**
     * Resets every detail view to its empty state and disables buying; onSelectionChanged uses it
     * when there is no selection.
     */
    private void clearSelection() {
        goldLabel.clearCount();
        coinsLabel.clearCount();
        itemsTable.clearChildren();
        itemsTable.add(noneLabel).prefHeight(34f);
        currencyPanel.setPremium(false);
        buyButton.setDisabled(true);
    }

    // Display all outfits that can be bought
    private void refreshOutfits() {
        // Load the outfits sorted by id
        loadOutfits(outfits);
        // Extract outfit names to an array for the list widget
        final Array<String> names = new Array<>();
        final Array<WidgetGroup> stacks = new Array<>();
        // Shadow drawing follows the setting at refresh time, so a changed setting shows after the
        // next refresh.
        final boolean showShadow = gameLocale.isCreatureShadowsEnabled();
        final OutfitRenderer renderer = new OutfitRenderer(context.getData(), showShadow);
        for (MountData.MonsterDef outfit : outfits) {
            names.add(getOutfitName(outfit));
            stacks.add(renderer.createOutfitStack(OutfitFactory.buildItemOutfit(
                    outfit.getId()
            )));
        }
        // Apply the collected data to the view
        outfitList.setItems(names);
        // Names and icon stacks are appended in the same loop, so entry i of each matches
        // outfits.get(i).
        outfitList.setIcons(stacks);
    }

    // Call if the selected outfit changes
    private void onSelectionChanged() {
        final int selectedId = outfitList.getSelectedIndex();
        // An index of -1 means nothing is selected.
        if (selectedId == -1) {
            clearSelection();
            return;
        }
        final MountData.MonsterDef selected = outfits.get(selectedId);
        // Update gold and required items, setup the currency panel
        goldLabel.setCount(selected.getGoldPrice());
        coinsLabel.setCount(selected.getCoinPrice());
        showRequirements(selected);
        // The premium row follows the outfit's premium-only flag, and the buy button is enabled
        // only when gold, items and premium status all pass.
        currencyPanel.setPremium(selected.getPremiumOnly());
        // Update the buttons
        buyButton.setDisabled(!canBuy(selected));
    }

    @Override
    Actor createBody() {
        final LocalizedStrings s = new LocalizedStrings(assets, "OutfitNpc");
        final Skin skin = assets.getSkin();
        // Create widgets
        outfitList = new SelectableList<>(skin);
        outfitList.setName("outfitList");
        final Actor goldIcon = new Image(skin.getRegion("icon_gold"));
        goldLabel = new CountLabel(skin, "small");
        goldLabel.setName("goldLabel");
        final Actor coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
        coinsLabel = new CountLabel(skin, "small");
        coinsLabel.setName("shopCoinsLabel");
        noneLabel = new Label(s.get("none"), skin, "small");
        noneLabel.setName("noneLabel");
        final Label itemsLabel = new Label(s.get("items"), skin, "small");
        itemsTable = new Table();
        itemsTable.setName("itemsTable");
        itemsTable.right();
        final ScrollPanel outfitListPanel = new ScrollPanel(outfitList, skin, "semiTransparent");
        currencyPanel = new PremiumKeyValueRow(assets);
        buyButton = ButtonFactory.makeBigButton(s.get("buy"), skin);
        buyButton.setName("buyButton");
        final Actor outfitShopButton = ButtonFactory.makeBigSecondaryButton(s.get("outfitShop"), skin);
        outfitShopButton.setName("outfitShopButton");
        // Put the components on a table
        final Table table = new Table();
        // Two columns: icons and captions on the left, values on the right. Full-width rows use
        // colspan 2.
        table.add(outfitListPanel).prefWidth(302f).height(140f).colspan(2).row();
        table.add(goldIcon).left().minWidth(goldIcon.getWidth());
        table.add(goldLabel).expandX().right().row();
        table.add(coinsIcon).left().minWidth(coinsIcon.getWidth());
        table.add(coinsLabel).expandX().right().row();
        table.add(itemsLabel).left();
        table.add(itemsTable).fillX().expandX().row();
        table.add(currencyPanel.getKeyLabel()).left();
        table.add(currencyPanel.getValueLabel()).expandX().right().row();
        table.add(buyButton).colspan(2).padTop(4f).row();
        table.add(outfitShopButton).padTop(2f).colspan(2).row();
        // Set listeners
        outfitList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                onSelectionChanged();
            }
        });
        buyButton.addListener(new ActionClickListener() {
            @Override public void onClick() {
                buySelected();
            }
        });
        outfitShopButton.addListener(new ActionClickListener() {
            @Override public void onClick() {
                openShop();
            }
        });
        return table;
    }

    @Override
    void onStageChanged() {
        // shopWindow exists only after openShop, so this update is skipped until then. Once it
        // exists, it runs even when the watchers return false.
        if (shopWindow != null) {
            shopWindow.update();
        }
        if (!featureGate.updateAll()) {
            // Do not refresh the outfits now
            return;
        }
        // Selection handling runs after the list is refilled, so prices and the buy button reflect
        // the new gold, items and premium status.
        refreshOutfits();
        onSelectionChanged();
    }

    @Override
    protected void onHide() {
        // Also hides BuyCoinsAction's dialog when the panel hides.
        super.onHide();
        outfitPreview.hideDialog();
    }

    @Override
    protected String getKey() {
        return "outfit_shop";
    }

    @Override
    protected String getTitle() {
        final LocalizedStrings s = new LocalizedStrings(assets, "OutfitNpc");
        return s.get("title");
    }
}
