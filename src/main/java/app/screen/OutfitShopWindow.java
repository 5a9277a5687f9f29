/*
 * Shows a shop list of outfits that have a non-zero coin price and are not yet owned, sorted by
 * discounted price and then by id. Each row shows a rendered outfit with a sale overlay when a
 * positive discount applies. onUpdate rebuilds the list and the price row whenever the watched
 * outfit, premium or sale properties change. Selecting a row shows the discounted price, a
 * discount badge and the premium-only flag, and enables buying unless the outfit is premium-only
 * and the player is not premium. Buying goes through a confirmation dialog, then checks coins and
 * any pending request, stores the request and sends it.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.battle.PremiumKeyValueRow;

import app.client.ItemText;
import app.client.OutfitFactory;
import app.client.PriceCalculator;

import app.ui.OutfitRenderer;
import app.ui.SaleBadges;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;

import app.property.watch.PropertyWatchers;

import app.util.LocalizedStrings;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.outfits.MountData;
import app.proto.ActionCosts.AttributeSet.AttributeField;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.model.Notification;

import app.panel.BasePanel;
import app.context.GameContext;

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
 * The outfits and outfitList fields are filled together in reloadOutfits, so a selected list index
 * is also an index into outfits.
 */
public class OutfitShopWindow extends BasePanel {
    private final app.world.GameWorld gameState = game;
    private final app.client.GameSettings settings = preferences;
    private final app.data.GameData definitions = context.getData();
    /**
     * Watches OUTFITS, PREMIUM and SALES. onUpdate rebuilds only when updateAll reports a change.
     */
    private final PropertyWatchers featureGate = new PropertyWatchers(gameState,
            PropertyWatchers.PropertyKind.OUTFITS,
            PropertyWatchers.PropertyKind.PREMIUM,
            PropertyWatchers.PropertyKind.SALES);
    private final BuyCoinsAction purchaseFlow;

    private SelectableList<String> outfitList;
    private Array<MountData.MonsterDef> outfits;
    private CountLabel coinsLabel;
    private Table saleCoinsTable;
    /**
     * Key and value labels placed in their own table row. setPremium follows the selected outfit's
     * premium-only flag and is reset to false when nothing is selected.
     */
    private PremiumKeyValueRow saleBadge;
    private ActionButton buyButton;
    private AppDialog confirmDialog;

    public OutfitShopWindow(GameContext ctx) {
        super(ctx);
        this.purchaseFlow = new BuyCoinsAction(
                assets, this::getStageView, gameState, ctx.getAdManager());
    }

    @Override
    public Image getIcon() {
        return new Image(
                assets.getSkin()
                        .getRegion("icon_outfit_shop"));
    }

    @Override
    protected String getTitle() {
        LocalizedStrings ls =
                new LocalizedStrings(assets, "OutfitShop");
        return ls.get("title");
    }

    @Override
    protected String getKey() {
        return "outfit";
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings ls =
                new LocalizedStrings(assets, "OutfitShop");
        Skin skin = assets.getSkin();

        outfitList = new SelectableList<>(skin);
        outfitList.setName("outfitList");

        // Its width is used as the minimum width of the first column in the price row.
        Actor coinsIcon =
                new Image(
                        skin.getRegion("icon_kakele_coins"));

        coinsLabel = new CountLabel(skin, "small");
        coinsLabel.setName("shopCoinsLabel");

        saleCoinsTable = new Table();
        saleCoinsTable.setName("saleCoinsTable");

        var coinsTable =
                SaleBadges.combineLabelAndTable(coinsLabel,
                        saleCoinsTable);

        var listPane = new ScrollPanel(outfitList,
                skin, "semiTransparent");

        saleBadge = new PremiumKeyValueRow(assets);

        buyButton = ButtonFactory.makeBigButton(
                ls.get("buy"), skin);
        buyButton.setName("buyButton");

        var tip = new Label(ls.get("npcHint"),
                skin, "small");

        // A two-column layout. The list, the buy button and the hint each span both columns; the
        // price row and the premium row split across them.
        Table root = new Table();
        root.add(listPane)
                .prefWidth(302f)
                .height(250f)
                .colspan(2).row();
        root.add(coinsIcon).left()
                .minWidth(coinsIcon.getWidth());
        root.add(coinsTable).expandX().right().row();
        root.add(saleBadge.getKeyLabel()).left();
        root.add(saleBadge.getValueLabel()).expandX()
                .right().row();
        root.add(buyButton).colspan(2).padTop(4f).row();
        root.add(IconHintFactory.createIconHint(skin, tip,
                        302f))
                .colspan(2).padTop(4f);

        outfitList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event,
                                Actor actor) {
                onSelectionChanged();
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
    protected void onUpdate() {
        // Reload must run before onSelectionChanged, because that method indexes the rebuilt
        // outfits array with the current selection.
        if (!featureGate.updateAll()) return;
        reloadOutfits();
        onSelectionChanged();
    }

    @Override
    protected void onHide() {
        // Closes the confirmation dialog and the coin purchase dialog so neither outlives the
        // hidden window.
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
        purchaseFlow.hideDialog();
    }

    private void resetView() {
        // Unlike the map event tab, this also clears saleCoinsTable's children, so no sale badge
        // stays visible without a selection.
        buyButton.setDisabled(true);
        saleBadge.setPremium(false);
        coinsLabel.clearCount();
        saleCoinsTable.clearChildren();
    }

    private void reloadOutfits() {
        outfits = loadOutfits();

        Array<String> names = new Array<>();
        Array<WidgetGroup> icons = new Array<>();

        // The creature-shadows setting is passed to the renderer as a flag, and one renderer is
        // shared by every row built in this reload.
        boolean devMode = settings.isCreatureShadowsEnabled();
        var outfitRenderer = new OutfitRenderer(definitions, devMode);
        for (MountData.MonsterDef outfit : outfits) {
            names.add(outfitName(outfit));
            icons.add(buildOutfitCell(outfit, outfitRenderer));
        }

        outfitList.setItems(names);
        outfitList.setIcons(icons);
    }

    //sort: price, then id
    private Array<MountData.MonsterDef> loadOutfits() {
        // An outfit is listed only when its coin price is non-zero and its id is not in the owned
        // set. Free outfits and owned outfits never appear.
        var loaded = new Array<MountData.MonsterDef>();
        IntSet ownedOutfits = gameState.getOwnedItems()
                .getOutfitIds();
        for (var outfit : definitions.definitions().getOutfits().getAll()) {
            if (outfit.getCoinPrice() != 0
                    && !ownedOutfits.contains(
                            outfit.getId()))
                loaded.add(outfit);
        }

        // The comparator calls outfitPrice for both sides, so the order follows current discounts,
        // not base prices.
        loaded.sort((a, b) -> compareOutfits(a, b));
        return loaded;
    }

    private int compareOutfits(MountData.MonsterDef a,
                               MountData.MonsterDef b) {
        // Compares discounted prices first. For example, prices 80 and 90 put the 80 outfit first;
        // on equal prices the smaller id wins, which keeps the order stable across reloads.
        int price = Integer.compare(outfitPrice(a),
                outfitPrice(b));
        if (price != 0) return price;
        return Integer.compare(a.getId(), b.getId());
    }

    private WidgetGroup buildOutfitCell(
            MountData.MonsterDef outfit,
            OutfitRenderer outfitRenderer) {
        // An outfit definition is built from the id alone, and the shared renderer turns it into a
        // widget stack.
        var definition = OutfitFactory.buildItemOutfit(outfit.getId());
        var icon = outfitRenderer.createOutfitStack(definition);

        var stack = new Stack(icon);
        // The overlay appears only for a positive discount, whereas the map event tab adds it for
        // any non-zero discount.
        if (gameState.getShop().getBoostInventory().getDiscount(AttributeField.OUTFIT_ID, outfit.getId()) > 0)
            stack.add(new RegionImage(assets.getSkin().getRegions("icon_sale")));
        return stack;
    }

    private String outfitName(
            MountData.MonsterDef outfit) {
        return ItemText.localize(settings.getLanguage(), outfit.getName());
    }

    private int outfitPrice(
            MountData.MonsterDef outfit) {
        // The discount is looked up in the boost inventory by the OUTFIT_ID attribute and the
        // outfit id, then applied to the base coin price.
        return PriceCalculator.applyDiscount(outfit.getCoinPrice(),
                gameState.getShop().getBoostInventory()
                        .getDiscount(AttributeField.OUTFIT_ID, outfit.getId()));
    }

    private boolean canBuy(
            MountData.MonsterDef outfit) {
        // The only rule checked: premium-only outfits need a premium player. Coins are checked
        // later, in purchaseOutfit.
        if (outfit.getPremiumOnly() && !gameState.getPlayer().isPremium())
            return false;

        return true;
    }

    private void confirmPurchase() {
        LocalizedStrings ls =
                new LocalizedStrings(assets, "OutfitShop");
        // The outfit is captured when the button is clicked, so confirming buys what was selected
        // at that time.
        MountData.MonsterDef outfit =
                outfits.get(outfitList.getSelectedIndex());
        confirmDialog = ConfirmDialogs
                .replaceConfirmText(
                        confirmDialog, this.stage, assets,
                        ls.get("confirm"),
                        () -> purchaseFromDialog(outfit));
    }

    private void purchaseFromDialog(
            MountData.MonsterDef outfit) {
        purchaseOutfit(outfit);
    }

    private void purchaseOutfit(
            MountData.MonsterDef item) {
        // Coins are checked before the pending check, so a player short of coins gets
        // BuyCoinsAction's handling even while a request is pending.
        if (!purchaseFlow.canAffordCoins(outfitPrice(item))) return;
        // A non-null getWeather value blocks the purchase with a notPossible error; purchaseOutfit
        // itself sets this value below.
        if (gameState.getWeather() != null) {
            LocalizedStrings strings =
                    new LocalizedStrings(assets, "Status");
            gameState.showNotification(new Notification(
                    strings.get("notPossible"),
                    Notification.NotificationType.ERROR));
            return;
        }

        var request = CaptchaProto.OutfitPurchaseRequest
                .newBuilder()
                .setOutfitId(item.getId())
                .setPrice(outfitPrice(item))
                .build();
        // The request is stored before it is sent, which is the reverse of the map event tab's
        // order.
        gameState.setWeather(request);

        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate
                        .newBuilder()
                        .setPurchase(request))
                .build());
    }

    private void onSelectionChanged() {
        int selectedId = outfitList.getSelectedIndex();
        if (selectedId == -1) {
            resetView();
            return;
        }

        var selectedItem = outfits.get(selectedId);
        // The undiscounted price, passed with the discount so the badge can show the reduction.
        int basePrice = selectedItem.getCoinPrice();
        var boosts = gameState.getShop().getBoostInventory();
        int itemSale =
                boosts.getDiscount(AttributeField.OUTFIT_ID, selectedItem.getId());
        int price = PriceCalculator.applyDiscount(basePrice,
                itemSale);
        coinsLabel.setCount(price);
        SaleBadges.addDiscountBadge(basePrice, itemSale,
                boosts.getHoursLeft(), assets, saleCoinsTable);
        saleBadge.setPremium(selectedItem.getPremiumOnly());

        // The button is disabled only by canBuy; a player without enough coins can still press it
        // and is stopped in purchaseOutfit.
        buyButton.setDisabled(!canBuy(selectedItem));
    }

    private Stage getStageView() {
        return this.stage;
    }
}
