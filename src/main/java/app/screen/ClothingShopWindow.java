/*
 * NPC shop window for addons. The list holds addons that are for sale, not yet owned, and allowed
 * by the active NPC definition's unlock list, and the panel beside it shows a rotatable preview,
 * the layer, premium flag, vocation, gold and coin prices, required items and a buy button.
 * onStageChanged drives refreshing: it updates the secondary addon dialog if that dialog exists,
 * and only when addon count, gold, backpack or premium changed does it reload the list and then
 * the details. addonEntries and the list items share indices, so refreshDetails and buy look up
 * the entry by the list's selected index. Buying checks the coin price through BuyCoinsAction and
 * allows one outfit request in flight at a time, tracked by the game's pending outfit request.
 */
package app.screen;

import game.hero.HeroProto.Hero.HeroClass;
import app.battle.BuyCoinsAction;
import app.battle.ItemOrderComparator;
import app.battle.PremiumKeyValueRow;
import app.client.AddonUtil;
import app.client.AnimationSelector;
import app.client.GameConstants;
import app.client.InventoryOps;
import app.client.OutfitFactory;
import app.client.ProtoTypeLabelLoader;
import app.client.ItemText;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.ui.OutfitRenderer;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ToggleIconStack;

import com.badlogic.gdx.graphics.Color;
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

import app.proto.AppearanceData;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.OutfitRequest;

import app.data.ItemCatalog;

import app.proto.Upgrades;

import app.proto.Body.BodyPart.Direction;

import app.util.AdminResponseText;
import app.util.Colors2;
import app.util.LocalizedStrings;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import core.EventBus;

import app.model.Notification;

/**
 * Dialog for addon purchases.
 */
public class ClothingShopWindow extends BaseNpcPanel {
    /**
     * Coin-purchase helper, not a scene2d Stage. It checks the coin balance in buy and has its
     * dialog hidden in onHide.
     */
    private final BuyCoinsAction stage;
    private final ItemOrderComparator itemListBuilder;

    /**
     * Facing used for every preview. It starts SOUTH and is changed only by rotateDirection.
     */
    private Direction direction = Direction.SOUTH;
    private Table previewTable;
    /**
     * Rebuilt by refreshItems in the same order as the names, icons and colors given to addonList,
     * so a list index is also an index here.
     */
    private Array<ItemCatalog.AchievementDef> addonEntries;
    private SelectableList<String> addonList;
    private Label layerLabel;
    private PremiumKeyValueRow addonCounter;
    private Table itemsTable;
    private CountLabel shopCoinsLabel;
    private CountLabel goldLabel;
    private Label vocationLabel;
    private ActionButton buyButton;
    /**
     * Created on first use by showAddonDialog and reused afterwards. Until then onStageChanged
     * skips updating it.
     */
    private ClothingShopPanel npcDialog;
    private final Assets resources = assets;
    private final GameSettings settings = preferences;
    private final GameData gameData = context.getData();
    /**
     * Holds the superclass stage value read at construction. getStage returns it as the supplier
     * passed to BuyCoinsAction.
     */
    private final Stage uiStage = super.stage;
    private final EventBus windowManager = windows;

    /**
     * Four watched properties. A change in any of them makes onStageChanged rebuild the list and
     * the details.
     */
    private final PropertyWatchers unlockFlags;

    public ClothingShopWindow(GameContext gameContext) {
        super(gameContext);
        this.stage = new BuyCoinsAction(resources, this::getStage, game, gameContext.getAdManager());
        unlockFlags = new PropertyWatchers(game,
                PropertyKind.ADDON_COUNT,
                PropertyKind.GOLD,
                PropertyKind.BACKPACK,
                PropertyKind.PREMIUM
        );
        itemListBuilder = new ItemOrderComparator(game, settings);
    }

    /**
     * Reached only from the buy button. That button stays disabled whenever nothing is selected or
     * canBuy fails, so the selected index points into addonEntries.
     */
    private void buy() {
        ItemCatalog.AchievementDef itemEntry = addonEntries.get(addonList.getSelectedIndex());
        // Returns without feedback here when the coin price cannot be covered, leaving any prompt
        // to BuyCoinsAction.
        if (!stage.canAffordCoins(itemEntry.getPrice().getCoins())) return;
        // Only one outfit request may be pending at a time, so a second press before the first is
        // answered shows "notPossible" instead of sending again.
        if (game.getPendingOutfitRequest() != null) {
            LocalizedStrings statusStrings = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(statusStrings.get("notPossible"), Notification.NotificationType.ERROR));
        } else {
            long npcId = game.getActiveMount().getId();
            OutfitRequest.Request request = OutfitRequest.Request.newBuilder()
                    .setNpcId(npcId)
                    .setAddonId(itemEntry.getId())
                    .build();
            // Marks the request as pending before sending, which blocks repeated presses straight
            // away.
            game.setPendingOutfitRequest(request);
            connection.send(ClientMessage.ActionMessage.newBuilder()
                    .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setRequest(request)).build());
        }
    }


    /**
     * Checks every required item against the backpack count, then gold, then premium status, and
     * finally whether the vocation may use the addon. For example, a price needing 3 items of one
     * type fails with only 2 in the backpack. The coin price is not checked here; buy checks it.
     */
    private boolean canBuy(ItemCatalog.AchievementDef itemEntry) {
        ItemCatalog.AchievementDef.Price price = itemEntry.getPrice();
        for (ItemCatalog.AchievementDef.Price.PriceItem requiredItem : price.getItemsList()) {
            int inventoryCount = countOwnedItem(requiredItem.getTypeId());
            if (inventoryCount < requiredItem.getAmount()) return false;
        }
        if (game.getGold() < price.getGold()) return false;
        if (itemEntry.getPremium() && !game.getPlayer().isPremium()) return false;
        return AddonUtil.canVocationUse(itemEntry, game);
    }

    /**
     * Highlights the addon when the game's index map, read at the addon's layer number with 0 as
     * the default, holds this addon's id.
     */
    private Color getItemColor(ItemCatalog.AchievementDef itemDef) {
        if (game.getIndexMap().get(itemDef.getLayer().getNumber(), 0) == itemDef.getId())
            return Colors2.HIGHLIGHT;
        return Color.WHITE;
    }

    /**
     * Keeps each addon that is for sale, not among the owned addon ids and allowed by isUnlocked.
     * The result is sorted by ItemOrderComparator, and that order becomes the list order.
     */
    private Array<ItemCatalog.AchievementDef> loadAvailableItems() {
        IntSet addons = game.getOwnedItems().getAddonIds();
        var items = new Array<ItemCatalog.AchievementDef>();
        for (var item : gameData.definitions().getAddons().getAll()) {
            if (!item.getForSale()) continue;
            if (addons.contains(item.getId())) continue;
            if (!isUnlocked(item)) continue;
            else items.add(item);
        }
        itemListBuilder.sortItems(items);
        return items;
    }

    /**
     * The unlock list comes from the definition of game.getActiveMount().
     */
    private boolean isUnlocked(ItemCatalog.AchievementDef item) {
        Upgrades.Unlocks unlocks = game.getActiveMount().getDefinition().getUnlocks();
        // An empty list means every addon is available.
        return unlocks.getIdsCount() == 0 || unlocks.getIdsList().contains(item.getId());
    }

    /**
     * Sums the items of the given type across every backpack entry.
     */
    private int countOwnedItem(int itemTypeId) {
        return InventoryOps.countItemsOfType(itemTypeId, game.getBackpack().values());
    }

    /**
     * Builds an item stack carrying the required type and amount, so the widget shows how many are
     * needed rather than how many are owned.
     */
    private Stack createRequirementWidget(ItemCatalog.AchievementDef.Price.PriceItem entry) {
        ItemProto.ItemStack itemStack = ItemProto.ItemStack.newBuilder()
                .setItemId(entry.getTypeId())
                .setCount(entry.getAmount())
                .build();
        ItemWidgetOptions options = new ItemWidgetOptions()
                .setShowCount(true)
                .setShowCount(true);
        return ItemStackFactory.createItemStack(itemStack, settings, resources, context, options);
    }

    /**
     * Renders the addon as a simple outfit in the standing pose, facing the current direction. The
     * renderer is passed in so refreshItems can share one renderer across the whole list.
     */
    private Stack createItemPreview(ItemCatalog.AchievementDef itemEntry, OutfitRenderer outfitRenderer) {
        AppearanceData.AppearanceSpec spec = OutfitFactory.buildSimpleOutfit(itemEntry.getId());
        AnimationSelector.AnimationState animState = AnimationSelector.AnimationState.STANDING;
        return outfitRenderer.buildOutfitStack(spec, direction, animState);
    }

    /**
     * Direction numbers start at 1, so the value is turned into a 0-based index, shifted, wrapped
     * and turned back. With N directions, index 0 and delta -1 give (-1 + N) % N = N - 1, the last
     * direction. Adding N once before the modulo only covers deltas down to -N.
     */
    private void rotateDirection(int delta) {
        int dirIndex = direction.getNumber() - 1;
        dirIndex += delta;
        dirIndex = (dirIndex + GameConstants.directionCount) % GameConstants.directionCount;
        direction = Direction.forNumber(dirIndex + 1);
        refreshDetails();
    }

    private Stage getStage() {
        return uiStage;
    }

    /**
     * Builds a left column with the scrollable list and the shop button, and a right column with
     * the preview, its arrow buttons, the detail rows, the requirements and the buy button. The
     * listeners are attached after the layout is built.
     */
    @Override
    Actor createBody() {
        LocalizedStrings addonStrs = new LocalizedStrings(resources, "ClothingNpc");
        Skin skin = resources.getSkin();
        previewTable = new Table();
        Actor leftDirectionButton = new ToggleIconStack(resources, "left");
        leftDirectionButton.setName("leftDirectionButton");
        Actor rightDirectionButton = new ToggleIconStack(resources, "right");
        rightDirectionButton.setName("rightDirectionButton");
        addonList = new SelectableList<>(skin);
        addonList.setName("addonList");
        layerLabel = new Label("-", skin,
                "small");
        layerLabel.setName("layerLabel");
        addonCounter = new PremiumKeyValueRow(resources);
        vocationLabel = new Label("-", skin,
                "small");
        vocationLabel.setName("vocationLabel");
        Actor goldIcon = new Image(skin.getRegion("icon_gold"));
        Actor shopCoinIcon = new Image(skin.getRegion("icon_kakele_coins"));
        shopCoinsLabel = new CountLabel(skin, "small");
        shopCoinsLabel.setName("shopCoinsLabel");
        goldLabel = new CountLabel(skin, "small");
        goldLabel.setName("goldLabel");
        itemsTable = new Table();
        itemsTable.setName("itemsTable");
        ScrollPanel addonScroller = new ScrollPanel(addonList, skin, "semiTransparent");
        buyButton = ButtonFactory.makeBigButton(addonStrs.get("buy"), skin);
        buyButton.setName("buyButton");
        // The buy button starts disabled and is enabled only by refreshDetails, once a selected
        // addon passes canBuy.
        buyButton.setDisabled(true);
        Actor addonButton = ButtonFactory.makeBigSecondaryButton(addonStrs.get("shop"), skin);
        addonButton.setName("shopButton");
        Table left = new Table();
        left.add(addonScroller).prefWidth(302).prefHeight(220).growY().row();
        left.add(addonButton).padTop(4);
        Table itemPreviewTable = new Table();
        // The preview cell is 64 in size and spans both columns above the two arrow buttons.
        itemPreviewTable.add(previewTable).colspan(2).size(64).row();
        itemPreviewTable.add(leftDirectionButton).padTop(4).padRight(2).right();
        itemPreviewTable.add(rightDirectionButton).left().padTop(4).padLeft(2).row();
        Table right = new Table();
        right.add(itemPreviewTable).colspan(2).row();
        right.add(new Label(addonStrs.get("layer"), skin,
                "small")).left();
        right.add(layerLabel).expandX().right().row();
        right.add(addonCounter.getKeyLabel()).left();
        right.add(addonCounter.getValueLabel()).expandX().right().row();
        right.add(new Label(addonStrs.get("vocation"), skin,
                "small")).left();
        right.add(vocationLabel).expandX().right().row();
        right.add(goldIcon).left().minWidth(goldIcon.getWidth());
        right.add(goldLabel).expandX().right().row();
        right.add(shopCoinIcon).left().minWidth(shopCoinIcon.getWidth());
        right.add(shopCoinsLabel).expandX().right().row();
        right.add(new Label(addonStrs.get("items"), skin,
                "small")).left();
        right.add(itemsTable).expandX().right().row();
        right.add(buyButton).colspan(2).padTop(4).row();
        Table table = new Table();
        table.add(left).growY().padRight(4);
        table.add(right);
        leftDirectionButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ClothingShopWindow.this.rotateDirection(-1);
            }
        });
        rightDirectionButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ClothingShopWindow.this.rotateDirection(1);
            }
        });
        addonList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ClothingShopWindow.this.refreshDetails();
            }
        });
        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ClothingShopWindow.this.buy();
            }
        });
        addonButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ClothingShopWindow.this.showAddonDialog();
            }
        });
        return table;
    }

    /**
     * The addon dialog is updated on every call, but the list and details are rebuilt only when a
     * watched property changed. refreshItems must run before refreshDetails because the details
     * read addonEntries by the list's selected index.
     */
    @Override
    void onStageChanged() {
        if (npcDialog != null) npcDialog.update();
        if (!unlockFlags.updateAll()) return;
        refreshItems();
        refreshDetails();
    }

    private void showAddonDialog() {
        if (npcDialog == null) npcDialog = new ClothingShopPanel(context);
        windowManager.show(npcDialog);
    }

    /**
     * Fills the three arrays in addonEntries order so that names, preview icons and highlight
     * colors line up by index in the list. One renderer is built for the whole pass, using the
     * creature-shadow setting.
     */
    private void refreshItems() {
        addonEntries = loadAvailableItems();
        Array<String> itemNames = new Array<>();
        Array<WidgetGroup> itemPreviews = new Array<>();
        Array<Color> itemColors = new Array<>();
        boolean multiLanguage = settings.isCreatureShadowsEnabled();
        OutfitRenderer outfitRenderer = new OutfitRenderer(gameData, multiLanguage);
        for (ItemCatalog.AchievementDef itemEntry : addonEntries) {
            itemNames.add(ItemText.localize(settings.getLanguage(), itemEntry.getName()));
            itemPreviews.add(createItemPreview(itemEntry, outfitRenderer));
            itemColors.add(getItemColor(itemEntry));
        }
        addonList.setItems(itemNames);
        addonList.setIcons(itemPreviews);
        addonList.setColors(itemColors);
    }

    /**
     * Adds one widget for each required item. When the price has no items, a "-" placeholder with
     * preferred height 34 takes their place.
     */
    private void refreshRequirements(ItemCatalog.AchievementDef itemEntry) {
        itemsTable.clearChildren();
        for (ItemCatalog.AchievementDef.Price.PriceItem reqItem : itemEntry.getPrice().getItemsList()) {
            Stack widget = createRequirementWidget(reqItem);
            itemsTable.add(widget);
        }
        if (itemsTable.getChildren().isEmpty()) {
            Label emptyLabel = new Label("-", resources.getSkin(), "small");
            itemsTable.add(emptyLabel).prefHeight(34);
        }
    }

    /**
     * An index of -1 means nothing is selected, and the whole pane is reset instead. Otherwise the
     * preview is rebuilt with its own renderer, and every detail field and the buy button state
     * are refreshed from the selected entry.
     */
    private void refreshDetails() {
        previewTable.clearChildren();
        int selectedIndex = addonList.getSelectedIndex();
        if (selectedIndex == -1) {
            clearDetails();
            return;
        }
        ItemCatalog.AchievementDef selectedItem = addonEntries.get(selectedIndex);
        boolean multiLanguage = settings.isCreatureShadowsEnabled();
        OutfitRenderer outfitRenderer = new OutfitRenderer(gameData, 2f, multiLanguage);
        previewTable.add(createItemPreview(selectedItem, outfitRenderer));
        AdminResponseText protoLabels = new ProtoTypeLabelLoader(resources);
        String vocationText = "-";
        // Only the first listed vocation is shown. An addon with no vocations keeps "-".
        if (selectedItem.getVocationsCount() != 0) {
            vocationText = protoLabels.getLabel(HeroClass.forNumber(selectedItem.getVocations(0)));
        }
        layerLabel.setText(protoLabels.getLabel(selectedItem.getLayer()));
        addonCounter.setPremium(selectedItem.getPremium());
        vocationLabel.setText(vocationText);
        refreshRequirements(selectedItem);
        goldLabel.setCount(selectedItem.getPrice().getGold());
        shopCoinsLabel.setCount(selectedItem.getPrice().getCoins());
        // Buy is enabled only while canBuy holds. Changes to gold, backpack or premium re-run this
        // check through onStageChanged.
        buyButton.setDisabled(!canBuy(selectedItem));
    }

    /**
     * Resets every detail field to its empty state and disables buy, so buy cannot run with an
     * index of -1.
     */
    private void clearDetails() {
        previewTable.clearChildren();
        layerLabel.setText("-");
        addonCounter.setPremium(false);
        vocationLabel.setText("-");
        shopCoinsLabel.clearCount();
        goldLabel.clearCount();
        itemsTable.clearChildren();
        buyButton.setDisabled(true);
    }

    /**
     * Also hides any dialog that BuyCoinsAction opened, so it does not outlive this window.
     */
    @Override
    protected void onHide() {
        super.onHide();
        stage.hideDialog();
    }

    @Override
    protected String getKey() {
        return "clothing_shop";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(resources, "ClothingNpc");
        return strings.get("title");
    }
}
