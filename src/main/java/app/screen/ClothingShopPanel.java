/*
 * Runs a coin shop for outfit addons: it lists each addon that has a non-zero coin price and is
 * not yet owned, shows a large rotatable preview with its details and discounted price, and sends
 * a purchase request after confirmation. onShow rebuilds the list only when the watched player
 * properties report a change, and then refreshes the details. Selecting a list row or pressing an
 * arrow re-runs updateDetails. The buy button leads through confirmPurchase and
 * onPurchaseConfirmed to purchaseItem. The items array and the list rows share indices, so the
 * selected index of one addresses the other.
 */
package app.screen;

import game.hero.HeroProto.Hero.HeroClass;
import app.ui.OutfitRenderer;
import app.ui.SaleBadges;

import app.battle.BuyCoinsAction;
import app.battle.ItemOrderComparator;
import app.battle.PremiumKeyValueRow;

import app.client.AddonUtil;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.AnimationSelector.AnimationState;
import app.client.GameConstants;
import app.client.ItemText;
import app.client.OutfitFactory;
import app.client.PriceCalculator;
import app.client.ProtoTypeLabelLoader;
import app.client.BoostInventory;

import app.property.watch.PropertyWatchers;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;
import app.ui3.ToggleIconStack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

import app.proto.AppearanceData.AppearanceSpec;
import app.proto.CaptchaProto.OutfitPurchaseRequest;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage;

import app.data.ItemCatalog.AchievementDef;

import app.proto.Body.BodyPart.Direction;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.model.Notification;

import app.util.AdminResponseText;
import app.util.Colors2;
import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.world.GameWorld;

public class ClothingShopPanel extends BasePanel {
    private final GameWorld gameState = game;
    private final GameSettings settings = preferences;
    private final GameData resources = context.getData();
    private Table previewTable;
    private SelectableList<String> itemList;
    /**
     * Holds the same addons, in the same order, as the rows of itemList. refreshItems replaces
     * both together, so one index is valid for both.
     */
    private Array<AchievementDef> items;
    private Label priceLabel;
    private PremiumKeyValueRow priceRow;
    private Label saleLabel;
    private CountLabel coinCounter;
    private Table saleCoinsTable;
    private ActionButton buyButton;
    private AppDialog dialog;
    /**
     * Watches premium status, addon count, last selected addons and sales. onShow skips all
     * rebuilding when updateAll returns false.
     */
    private final PropertyWatchers settingFlags = new PropertyWatchers(gameState,
            PropertyWatchers.PropertyKind.PREMIUM,
            PropertyWatchers.PropertyKind.ADDON_COUNT,
            PropertyWatchers.PropertyKind.LAST_SELECTED_ADDONS,
            PropertyWatchers.PropertyKind.SALES);
    private final BuyCoinsAction purchasePanel;
    private final ItemOrderComparator itemSorter;
    /**
     * The facing direction shared by the list-cell previews and the large preview. shiftLayer only
     * re-runs updateDetails, so list icons keep the direction they were built with until the next
     * refreshItems.
     */
    private Direction previewLayer;

    public ClothingShopPanel(GameContext game) {
        super(game);
        // The stage is passed as the method reference this::getStage, so the stage field is read
        // whenever the action asks for it rather than once here.
        this.purchasePanel = new BuyCoinsAction(assets, this::getStage, gameState, game.getAdManager());
        this.itemSorter = new ItemOrderComparator(gameState, settings);
        this.previewLayer = Direction.SOUTH;
    }

    /**
     * Returns silently when canAffordCoins rejects the discounted price. While getWeather is
     * non-null, it shows a "notPossible" error and sends nothing. Otherwise it stores the request
     * and then sends it.
     */
    private void purchaseItem(AchievementDef item) {
        if (!purchasePanel.canAffordCoins(getPrice(item))) {
            return;
        }
        if (gameState.getWeather() != null) {
            LocalizedStrings strings = new LocalizedStrings(assets, "Status");
            Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            gameState.showNotification(notification);
            return;
        }
        // The price is computed again at send time, so a discount that changed while the dialog
        // was open is used.
        OutfitPurchaseRequest request = OutfitPurchaseRequest.newBuilder()
                .setAddonId(item.getId())
                .setPrice(getPrice(item))
                .build();
        // The request is stored before it is sent. A second confirmation arriving before any reply
        // then fails the getWeather check above.
        gameState.setWeather(request);
        ClientMessage.ActionMessage msg = ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(SettingsUpdate.newBuilder().setPurchase(request)).build();
        connection.send(msg);
    }

    /**
     * Expects a selected row, which the buy button guarantees by staying disabled when the index
     * is -1. The item is captured here, so the lambda buys this item even if the selection changes
     * while the dialog is open.
     */
    private void confirmPurchase() {
        AchievementDef item = items.get(itemList.getSelectedIndex());
        LocalizedStrings strings = new LocalizedStrings(assets, "ClothingShop");
        // The previous dialog is handed in and the result is kept, so onHide can hide whichever
        // confirmation is current.
        dialog = ConfirmDialogs.replaceConfirmText(
                dialog,
                stage,
                assets,
                strings.get("confirm"),
                () -> onPurchaseConfirmed(item));
    }

    /**
     * Premium addons need a premium player. All other cases are decided by
     * AddonUtil.canVocationUse.
     */
    private boolean canBuy(AchievementDef item) {
        boolean premiumRequired = item.getPremium();
        if (premiumRequired && !gameState.getPlayer().isPremium()) {
            return false;
        }
        return AddonUtil.canVocationUse(item, gameState);
    }

    private Color getItemColor(AchievementDef item) {
        // The index map is keyed by the layer number and defaults to 0. An item is highlighted
        // only when the id stored for its layer equals its own id.
        int selectedSkin = gameState.getIndexMap().get(item.getLayer().getNumber(), 0);
        return selectedSkin == item.getId() ? Colors2.HIGHLIGHT : Color.WHITE;
    }

    private Stack buildItemCell(AchievementDef item, OutfitRenderer renderer) {
        Actor preview = buildPreview(item, renderer);
        Stack stack = new Stack(preview);
        // Any positive discount count stacks the sale icon over the preview.
        int uses = gameState.getShop().getBoostInventory().getDiscount(AttributeField.ADDON_ID, item.getId());
        if (uses > 0) {
            Array<TextureRegion> iconSale = assets.getSkin().getRegions("icon_sale");
            RegionImage iconImage = new RegionImage(iconSale);
            stack.add(iconImage);
        }
        return stack;
    }

    private Array<AchievementDef> loadItems() {
        IntSet unlocked = gameState.getOwnedItems().getAddonIds();
        Array<AchievementDef> loadedItems = new Array<>();
        for (AchievementDef item : resources.definitions().getAddons().getAll()) {
            // Free addons (coin price 0) and addon ids already in the unlocked set are left out.
            // An empty catalog yields an empty, still-sorted list.
            if (item.getPrice().getCoins() != 0 && !unlocked.contains(item.getId())) {
                loadedItems.add(item);
            }
        }
        itemSorter.sortItems(loadedItems);
        return loadedItems;
    }

    private Stack buildPreview(AchievementDef item, OutfitRenderer renderer) {
        AppearanceSpec outfitSpec = OutfitFactory.buildSimpleOutfit(item.getId());
        AnimationState state = AnimationState.STANDING;
        Stack previewActor = renderer.buildOutfitStack(outfitSpec, previewLayer, state);
        return previewActor;
    }

    /**
     * Uses the same discount calculation as updateDetails, so the price sent matches the price
     * shown.
     */
    private int getPrice(AchievementDef item) {
        BoostInventory timedBoosts = gameState.getShop().getBoostInventory();
        int uses = timedBoosts.getDiscount(AttributeField.ADDON_ID, item.getId());
        return PriceCalculator.applyDiscount(item.getPrice().getCoins(), uses);
    }

    private void shiftLayer(int dir) {
        int dirCount = GameConstants.directionCount;
        // Direction numbers start at 1; step by dir and wrap around
        int index = (previewLayer.getNumber() - 1 + dir + dirCount) % dirCount + 1;
        previewLayer = Direction.forNumber(index);
        updateDetails();
    }

    @Override
    protected void onHide() {
        // Both the confirmation dialog and any dialog opened by the coin purchase action are
        // hidden when the panel hides.
        AppDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.hide();
        }
        purchasePanel.hideDialog();
    }

    /**
     * Only builds the layout. The widgets kept in fields start as "-" or empty and are filled by
     * updateDetails or reset by clearDetails. priceLabel sits in the row titled "layer" and
     * receives the layer label, and saleLabel sits in the "vocation" row.
     */
    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ClothingShop");
        Skin skin = assets.getSkin();
        previewTable = new Table();
        ToggleIconStack leftArrowButton = new ToggleIconStack(assets, "left");
        leftArrowButton.setName("leftDirectionButton");
        ToggleIconStack rightArrowButton = new ToggleIconStack(assets, "right");
        rightArrowButton.setName("rightDirectionButton");
        itemList = new SelectableList<>(skin);
        itemList.setName("addonList");
        priceLabel = new Label("-", skin, "small");
        priceLabel.setName("layerLabel");
        priceRow = new PremiumKeyValueRow(assets);
        saleLabel = new Label("-", skin, "small");
        saleLabel.setName("vocationLabel");
        Image coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
        coinCounter = new CountLabel(skin, "small");
        coinCounter.setName("shopCoinsLabel");
        saleCoinsTable = new Table();
        saleCoinsTable.setName("saleCoinsTable");
        ScrollPanel itemListScroll = new ScrollPanel(itemList, skin, "semiTransparent");
        buyButton = ButtonFactory.makeBigButton(strings.get("buy"), skin);
        buyButton.setName("buyButton");
        // Stays disabled until updateDetails finds a selected item that passes canBuy.
        buyButton.setDisabled(true);
        Table itemListContainer = new Table();
        itemListContainer.add(itemListScroll).prefWidth(302).prefHeight(220).growY().row();
        Table previewCell = new Table();
        previewCell.add(previewTable).colspan(2).size(80).row();
        previewCell.add(leftArrowButton).padTop(4).padRight(2).right();
        previewCell.add(rightArrowButton).left().padTop(4).padLeft(2).row();
        // The coin count and the discount-badge table are combined into one actor for the
        // right-hand cell of the coins row.
        Actor saleCoinsActor = SaleBadges.combineLabelAndTable(coinCounter, saleCoinsTable);
        Label npcHintLabel = new Label(strings.get("npcHint"), skin, "small");
        Table tooltipContent = new Table();
        tooltipContent.add(previewCell).colspan(2).row();
        tooltipContent.add(new Label(strings.get("layer"), skin, "small")).left();
        tooltipContent.add(priceLabel).expandX().right().row();
        tooltipContent.add(priceRow.getKeyLabel()).left();
        tooltipContent.add(priceRow.getValueLabel()).expandX().right().row();
        tooltipContent.add(new Label(strings.get("vocation"), skin, "small")).left();
        tooltipContent.add(saleLabel).expandX().right().row();
        tooltipContent.add(coinsIcon).left().minWidth(coinsIcon.getWidth());
        tooltipContent.add(saleCoinsActor).expandX().right().row();
        tooltipContent.add(buyButton).colspan(2).padTop(4).row();
        Actor tooltipHint = IconHintFactory.createIconHint(skin, npcHintLabel, 302);
        tooltipContent.add(tooltipHint).colspan(2).padTop(4);
        Table root = new Table();
        root.add(itemListContainer).growY().padRight(4);
        root.add(tooltipContent);
        // The left arrow steps the preview direction by -1 and the right arrow by +1, each
        // followed by a details refresh.
        leftArrowButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                shiftLayer(-1);
            }
        });
        rightArrowButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                shiftLayer(1);
            }
        });
        itemList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateDetails();
            }
        });
        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmPurchase();
            }
        });
        return root;
    }

    @Override
    protected void onShow() {
        if (!settingFlags.updateAll()) {
            return;
        }
        refreshItems();
        updateDetails();
    }

    private void onPurchaseConfirmed(AchievementDef item) {
        purchaseItem(item);
    }

    private Stage getStage() {
        return stage;
    }

    /**
     * Builds three arrays (names, preview cells, colors) in the same order as items, so row i of
     * the list describes items.get(i). One renderer is shared by every cell.
     */
    private void refreshItems() {
        items = loadItems();
        Array<String> addonNames = new Array<>();
        Array<WidgetGroup> addonPreviews = new Array<>();
        Array<Color> addonColors = new Array<>();
        boolean isE = settings.isCreatureShadowsEnabled();
        var outfitRenderer = new OutfitRenderer(resources, isE);
        for (AchievementDef item : items) {
            // Names are localized with the current language setting on every refresh, so a
            // language change shows after the next rebuild.
            String addonName = ItemText.localize(settings.getLanguage(), item.getName());
            addonNames.add(addonName);
            Stack addonPreview = buildItemCell(item, outfitRenderer);
            addonPreviews.add(addonPreview);
            Color addonColor = getItemColor(item);
            addonColors.add(addonColor);
        }
        itemList.setItems(addonNames);
        itemList.setIcons(addonPreviews);
        itemList.setColors(addonColors);
    }

    /**
     * Resets every detail widget to its empty state, including the disabled buy button.
     */
    private void clearDetails() {
        previewTable.clearChildren();
        priceLabel.setText("-");
        priceRow.setPremium(false);
        saleLabel.setText("-");
        coinCounter.clearCount();
        saleCoinsTable.clearChildren();
        buyButton.setDisabled(true);
    }

    private void updateDetails() {
        // The preview is cleared before the selection check, so no stale preview survives a change
        // of selection.
        previewTable.clearChildren();
        int selectedIndex = itemList.getSelectedIndex();
        if (selectedIndex == -1) {
            clearDetails();
            return;
        }
        AchievementDef item = items.get(selectedIndex);
        boolean isE = settings.isCreatureShadowsEnabled();
        // The large preview uses a renderer built with an extra 2.5f argument that the list-cell
        // renderer does not get.
        var outFitRenderer = new OutfitRenderer(resources, 2.5f, isE);
        Actor itemPreview = buildPreview(item, outFitRenderer);
        previewTable.add(itemPreview);
        AdminResponseText textLoader = new ProtoTypeLabelLoader(assets);
        // Only the first listed vocation is shown. An addon with no vocations shows "-".
        String saleText = item.getVocationsCount() == 0 ? "-" : textLoader.getLabel(HeroClass.forNumber(item.getVocations(0)));
        priceLabel.setText(textLoader.getLabel(item.getLayer()));
        priceRow.setPremium(item.getPremium());
        saleLabel.setText(saleText);
        int basePrice = item.getPrice().getCoins();
        BoostInventory timedBoosts = gameState.getShop().getBoostInventory();
        int uses = timedBoosts.getDiscount(AttributeField.ADDON_ID, item.getId());
        int totalPrice = PriceCalculator.applyDiscount(basePrice, uses);
        coinCounter.setCount(totalPrice);
        // The badge is built from the base price, the discount count and the hours left, so it
        // reflects the same discount as the count above.
        SaleBadges.addDiscountBadge(basePrice, uses, timedBoosts.getHoursLeft(), assets, saleCoinsTable);
        // Set last, after every label is filled.
        buyButton.setDisabled(!canBuy(item));
    }

    @Override
    protected String getKey() {
        return "clothing";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "ClothingShop").get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_clothing_shop"));
    }
}
