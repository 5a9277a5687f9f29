/*
 * Lets the player pick a name color, a light color and an aura from three icon select boxes and
 * buy the picked one with shop coins. Each box change writes the pick into the owned items'
 * CosmeticSelection and rebuilds that row's price label. Each change button shows a confirm step
 * unless the discounted cost is zero, then sends a purchase request and records it as pending on
 * the game object. commitSelection snapshots the worn appearance into that selection, initData
 * selects the boxes from it, onHide clears it to null, and onUpdate recomputes which buttons are
 * enabled while this panel is on top.
 */
package app.screen;

import app.ui.CoinDisplayFactory;
import app.ui.SaleBadges;
import app.ui.TileStackFactory;

import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import app.data.CatalogData;

import app.proto.AppearanceData.LightSpec.WorldRegion;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.IntSet;

import app.proto.ActionMessages;
import app.proto.AppearanceData;
import app.proto.AppearanceData.AppearanceSpec;
import app.proto.AppearanceData.PetColorTable;
import app.proto.AppearanceData.PetColorTable.PetColor;
import app.proto.ClientMessage;

import app.client.BoostInventory;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.ItemText;
import app.client.PlayerColors;
import app.client.PriceCalculator;
import app.client.ProtoTypeLabelLoader;

import j4.CosmeticSelection;
import app.state.OwnedItems;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;

import app.widgets.IconSelectBox;

import app.panel.BasePanel;
import app.context.GameContext;

import app.battle.BuyCoinsAction;

import app.model.Notification;

public class CosmeticsPanel extends BasePanel {
    /**
     * Local aliases of the inherited preferences, connection, windows and context fields, used
     * below under these names.
     */
    private final app.client.GameSettings gameLocale = preferences;
    private final app.net.ActionQueue network = connection;
    private final core.EventBus screens = windows;
    private final GameContext context2 = context;
    private IconSelectBox<String> nameColorBox;
    private IconSelectBox<String> lightColorBox;
    private IconSelectBox<CatalogData.CatalogItem> auraBox;
    private Container<Actor> nameColorContainer;
    private Container<Actor> lightColorContainer;
    private Container<Actor> auraContainer;
    private ActionButton changeNameColorButton;
    private ActionButton changeLightColorButton;
    private ActionButton changeAuraButton;
    private AppDialog confirmDialog;
    /**
     * Checks coin affordability before each purchase and owns a dialog that onHide hides.
     */
    private final BuyCoinsAction purchaseHelper;

    public CosmeticsPanel(GameContext game) {
        super(game);
        // The stage is passed as a method reference, so the helper reads the stage field when it
        // needs it rather than the value at construction time.
        purchaseHelper = new BuyCoinsAction(assets, this::getStage, this.game, game.getAdManager());
    }

    /**
     * Checks if an item is freely claimable.
     */
    private boolean isFreeAndUnowned(CatalogData.CatalogItem item) {
        // Id 0 belongs to the protobuf default instance used as the "none" aura entry, so it never
        // counts here; a catalog aura priced 0 that the player does not own yet does count, and
        // updateButtons disables the aura button for it.
        IntSet owned = game.getOwnedItems().getAuraIds();
        return item.getId() != 0 && item.getPrice() == 0 && !owned.contains(item.getId());
    }

    private void buyAura() {
        // The affordability check and the request both use getRemainingCost, so the amount checked
        // and the cost sent come from the same computation.
        if (!purchaseHelper.canAffordCoins(getRemainingCost(CosmeticType.AURA))) return;
        // Only one aura purchase can be outstanding: while a pending aura is recorded, another
        // attempt shows the Status notPossible error and sends nothing.
        if (game.getPendingAura() != null) {
            LocalizedStrings text = new LocalizedStrings(assets, "Status");
            game.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        CatalogData.CatalogItem aura = auraBox.getSelected();
        ActionMessages.AuraPurchase purchase = ActionMessages.AuraPurchase.newBuilder()
                .setItemId(aura.getId())
                .setCost(getRemainingCost(CosmeticType.AURA))
                .build();
        network.send(ClientMessage.ActionMessage.newBuilder()
                .setClientRequest(ActionMessages.ClientRequest.newBuilder()
                        .setAuraPurchase(purchase))
                .build());
        // Recorded after sending; the null check above reads it to block a second aura request.
        game.setPendingAura(purchase);
    }

    private void buyLightColor() {
        if (!purchaseHelper.canAffordCoins(getRemainingCost(CosmeticType.LIGHT_COLOR))) return;
        // Same single-outstanding rule as for auras, per cosmetic type.
        if (game.getPendingLightColor() != null) {
            LocalizedStrings text = new LocalizedStrings(assets, "Status");
            game.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        // getSelectedLightColor converts the box position to the enum value, so the request
        // carries the color itself, not its list index.
        ActionMessages.LightColorPurchase purchase = ActionMessages.LightColorPurchase.newBuilder()
                .setColor(getSelectedLightColor())
                .setCost(getRemainingCost(CosmeticType.LIGHT_COLOR))
                .build();
        network.send(ClientMessage.ActionMessage.newBuilder()
                .setClientRequest(ActionMessages.ClientRequest.newBuilder()
                        .setLightColorPurchase(purchase))
                .build());
        game.setPendingLightColor(purchase);
    }

    private void buyNameColor() {
        if (!purchaseHelper.canAffordCoins(getRemainingCost(CosmeticType.NAME_COLOR))) return;
        // Same single-outstanding rule, for name colors.
        if (game.getPendingNameColor() != null) {
            LocalizedStrings text = new LocalizedStrings(assets, "Status");
            game.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        ActionMessages.NameColorPurchase purchase = ActionMessages.NameColorPurchase.newBuilder()
                .setColor(getSelectedNameColor())
                .setCost(getRemainingCost(CosmeticType.NAME_COLOR))
                .build();
        network.send(ClientMessage.ActionMessage.newBuilder()
                .setClientRequest(ActionMessages.ClientRequest.newBuilder()
                        .setNameColorPurchase(purchase))
                .build());
        game.setPendingNameColor(purchase);
    }

    private void confirmBuyAura() {
        // A remaining cost of zero buys at once without a dialog; any other cost first asks for
        // confirmation with the PlayerCosmetic warn text.
        if (getRemainingCost(CosmeticType.AURA) == 0) {
            buyAura();
            return;
        }
        LocalizedStrings text = new LocalizedStrings(assets, "PlayerCosmetic");
        // The previous dialog is passed in and the returned one kept, so onHide can hide whichever
        // dialog is current; confirming runs buyAura, which still rechecks affordability and
        // pending state.
        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, text.get("warn"), this::buyAura);
    }

    private void confirmBuyLightColor() {
        if (getRemainingCost(CosmeticType.LIGHT_COLOR) == 0) {
            buyLightColor();
            return;
        }
        LocalizedStrings text = new LocalizedStrings(assets, "PlayerCosmetic");
        // Same confirm flow as for auras, ending in buyLightColor.
        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, text.get("warn"), this::buyLightColor);
    }

    private void confirmBuyNameColor() {
        if (getRemainingCost(CosmeticType.NAME_COLOR) == 0) {
            buyNameColor();
            return;
        }
        LocalizedStrings text = new LocalizedStrings(assets, "PlayerCosmetic");
        // Same confirm flow, ending in buyNameColor.
        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, text.get("warn"), this::buyNameColor);
    }

    private WidgetGroup createItemIcon(CatalogData.CatalogItem item) {
        // Stacks the catalog tile with a sale badge on top when the boost inventory reports a
        // discount above zero for this aura id; the Table wrapper fixes the icon at 34 by 34,
        // matching the box's icon size.
        Stack i = TileStackFactory.createStack(item.getId(), context2.getData());
        BoostInventory bi = game.getShop().getBoostInventory();
        if (bi.getDiscount(AttributeField.AURA_ID, item.getId()) > 0) {
            i.add(new RegionImage(assets.getSkin().getRegions("icon_sale")));
        }
        Table stack = new Table();
        stack.add(i).size(34);
        return stack;
    }

    /**
     * Linear search of the aura box items by catalog id; an id not found falls back to index 0,
     * which is the "none" entry added first in createContent.
     */
    private int indexOfItem(int itemId) {
        Array<CatalogData.CatalogItem> items = auraBox.getItems();
        for (int i = 0; i < items.size; i++) {
            if (items.get(i).getId() == itemId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Full price before any sale: 0 when the selected item is already owned, otherwise 200 for a
     * name color, 100 for a light color and the catalog price for an aura. Colors are checked
     * against owned ids by enum number, auras by catalog id. For example, an unowned selected name
     * color gives 200, which getRemainingCost and createPriceLabel then hand to
     * PriceCalculator.applyDiscount.
     */
    private int getPrice(CosmeticType type) {
        OwnedItems owned = game.getOwnedItems();
        switch (type) {
            case NAME_COLOR:
                if (!owned.getNameColorIds().contains(getSelectedNameColor().getNumber())) {
                    return 200;
                }
                break;
            case LIGHT_COLOR:
                if (!owned.getLightColorIds().contains(getSelectedLightColor().getNumber())) {
                    return 100;
                }
                break;
            case AURA:
                CatalogData.CatalogItem aura = getSelectedAura();
                if (!owned.getAuraIds().contains(aura.getId())) {
                    return aura.getPrice();
                }
                break;
        }
        return 0;
    }

    /**
     * Shows the discounted cost as a formatted label joined with a sale table; SaleBadges gets the
     * undiscounted price, the discount value and the boost hours left to place its badge in that
     * table, and the whole is wrapped with a shop coin icon. The names coinsLabel and
     * saleCoinsTable let these widgets be looked up by name.
     */
    private Actor createPriceLabel(CosmeticType type) {
        int price = getPrice(type);
        int count = getOwnedCount(type);
        int remaining = PriceCalculator.applyDiscount(price, count);
        Skin skin = assets.getSkin();
        Label label = new Label(Formatter.format(remaining), skin);
        label.setName("coinsLabel");
        Table table = new Table();
        table.setName("saleCoinsTable");
        Actor priceWidget = SaleBadges.combineLabelAndTable(label, table);
        SaleBadges.addDiscountBadge(price, count, game.getShop().getBoostInventory().getHoursLeft(), assets, table);
        return CoinDisplayFactory.withCoinIcon(priceWidget, assets, CoinDisplayFactory.CoinType.SHOP_COINS);
    }

    private Actor createColorSwatch(Color color) {
        // A skin shape tinted with the given color and sized 24 inside a table.
        Image max = new Image(assets.getSkin().getRegion("shape"));
        max.setColor(color);
        Table table = new Table();
        table.add(max).size(24);
        return table;
    }

    private WidgetGroup createLightColorIcon(WorldRegion color) {
        Actor swatch = createColorSwatch(PlayerColors.getTeamColor(color));
        Stack stack = new Stack(swatch);
        BoostInventory bi = game.getShop().getBoostInventory();
        // Badge added only when the boost inventory has a discount above zero for this color's
        // enum number.
        if (bi.getDiscount(AttributeField.LIGHT_COLOR, color.getNumber()) > 0) {
            Array<TextureRegion> regions = assets.getSkin().getRegions("icon_sale");
            stack.add(new RegionImage(regions));
        }
        return stack;
    }

    private WidgetGroup createNameColorIcon(PetColor color) {
        Actor swatch = createColorSwatch(PlayerColors.getPaletteColor(color));
        Stack stack = new Stack(swatch);
        BoostInventory bi = game.getShop().getBoostInventory();
        // Same badge rule as for light colors, keyed by the name color's enum number.
        if (bi.getDiscount(AttributeField.NAME_COLOR, color.getNumber()) > 0) {
            Array<TextureRegion> regions = assets.getSkin().getRegions("icon_sale");
            stack.add(new RegionImage(regions));
        }
        return stack;
    }

    private CatalogData.CatalogItem getSelectedAura() {
        return auraBox.getSelected();
    }

    private WorldRegion getSelectedLightColor() {
        // The list built in createContent leaves out UNKNOWN_TYPE, so box index 0 maps to
        // values()[1]; this offset of one holds only while UNKNOWN_TYPE is the first constant.
        // initData applies the reverse, ordinal minus one.
        return WorldRegion.values()[lightColorBox.getSelectedIndex() + 1];
    }

    private PetColor getSelectedNameColor() {
        // Same offset as for light colors: UNKNOWN is left out of the list, so box index 0 maps to
        // values()[1].
        return PetColor.values()[nameColorBox.getSelectedIndex() + 1];
    }

    private int getCurrentAura() {
        // An appearance without an aura gives 0, matching the id of the "none" entry.
        return game.getPlayer().getAppearance().getAuraId();
    }

    private WorldRegion getCurrentLightColor() {
        AppearanceSpec a = game.getPlayer().getAppearance();
        // An unset light color counts as WHITE, so with nothing stored the WHITE entry is treated
        // as worn and its button is disabled.
        return a.hasLightColor() ? a.getLightColor() : WorldRegion.WHITE;
    }

    private PetColor getCurrentNameColor() {
        AppearanceSpec a = game.getPlayer().getAppearance();
        // An unset name color counts as GRAY, with the same effect on the GRAY entry's button.
        return a.hasNameColor() ? a.getNameColor() : PetColor.GRAY;
    }

    /**
     * Returns the boost inventory's discount value for the selected id of the given type;
     * getRemainingCost and createPriceLabel pass it as the second argument of
     * PriceCalculator.applyDiscount. The default branch throws for a type outside the three enum
     * values.
     */
    private int getOwnedCount(CosmeticType type) {
        BoostInventory bi = game.getShop().getBoostInventory();
        switch (type) {
            case NAME_COLOR:
                return bi.getDiscount(AttributeField.NAME_COLOR, getSelectedNameColor().getNumber());
            case LIGHT_COLOR:
                return bi.getDiscount(AttributeField.LIGHT_COLOR, getSelectedLightColor().getNumber());
            case AURA:
                return bi.getDiscount(AttributeField.AURA_ID, getSelectedAura().getId());
            default:
                throw new IllegalStateException("Unknown cosmetic type: " + type);
        }
    }

    /**
     * Price of the selected item of this type with its sale applied.
     */
    private int getRemainingCost(CosmeticType type) {
        // The same computation as in createPriceLabel, so the shown amount, the zero check in the
        // confirm methods and the cost sent in a request agree.
        int cost = getPrice(type);
        int purchased = getOwnedCount(type);
        return PriceCalculator.applyDiscount(cost, purchased);
    }

    private Stage getStage() {
        return stage;
    }

    private void applyAura() {
        // Writes the pick into the shared CosmeticSelection, which onHide sets to null, then
        // replaces the price label because both price and discount depend on the selected item.
        game.getOwnedItems().getCosmetics().setAuraId(getSelectedAura().getId());
        auraContainer.setActor(createPriceLabel(CosmeticType.AURA));
    }

    private void applyLightColor() {
        game.getOwnedItems().getCosmetics().setLightColor(getSelectedLightColor());
        lightColorContainer.setActor(createPriceLabel(CosmeticType.LIGHT_COLOR));
    }

    private void applyNameColor() {
        game.getOwnedItems().getCosmetics().setNameColor(getSelectedNameColor());
        nameColorContainer.setActor(createPriceLabel(CosmeticType.NAME_COLOR));
    }

    private void updateButtons() {
        // Each change button is disabled when the pick equals what the player wears now, so buying
        // the current look is never offered.
        changeNameColorButton.setDisabled(getSelectedNameColor() == getCurrentNameColor());
        changeLightColorButton.setDisabled(getSelectedLightColor() == getCurrentLightColor());
        CatalogData.CatalogItem item = getSelectedAura();
        // The aura button is also disabled for a free aura the player does not own yet.
        changeAuraButton.setDisabled(isFreeAndUnowned(item) || item.getId() == getCurrentAura());
    }

    @Override
    protected void initData() {
        // Selects each box from the stored CosmeticSelection, the reverse of the selection
        // mappings: ordinal minus one for the color boxes and an id lookup for the aura box.
        CosmeticSelection cosmetics = game.getOwnedItems().getCosmetics();
        nameColorBox.setSelectedIndex(cosmetics.getNameColor().ordinal() - 1);
        lightColorBox.setSelectedIndex(cosmetics.getLightColor().ordinal() - 1);
        auraBox.setSelectedIndex(indexOfItem(cosmetics.getAuraId()));
        updateButtons();
    }

    @Override
    protected void onHide() {
        // Drops the working selection; the apply methods and initData dereference it, so it has to
        // be set again before they run.
        game.getOwnedItems().setCosmetics(null);
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
        purchaseHelper.hideDialog();
    }

    @Override
    protected void commitSelection() {
        // Snapshots the worn appearance, including the WHITE and GRAY fallbacks and aura 0 for
        // none, so the boxes open at the current look rather than at an earlier unbought pick.
        CosmeticSelection cosmetics = new CosmeticSelection()
                .setNameColor(getCurrentNameColor())
                .setLightColor(getCurrentLightColor())
                .setAuraId(getCurrentAura());
        game.getOwnedItems().setCosmetics(cosmetics);
    }

    @Override
    protected Actor createContent() {
        Skin skin = assets.getSkin();
        LocalizedStrings text = new LocalizedStrings(assets, "PlayerCosmetic");
        ProtoTypeLabelLoader type = new ProtoTypeLabelLoader(assets);
        Language language = gameLocale.getLanguage();

        // Labels and icons go into parallel arrays so item i matches icon i; skipping UNKNOWN here
        // is what the plus-one index mapping relies on.
        Array<String> nameColorItems = new Array<>();
        Array<WidgetGroup> nI = new Array<>();
        for (AppearanceData.PetColorTable.PetColor c : PetColorTable.PetColor.values()) {
            if (c == PetColor.UNKNOWN) continue;
            nameColorItems.add(type.getLabel(c));
            nI.add(createNameColorIcon(c));
        }
        Array<String> lightColorItems = new Array<>();
        Array<WidgetGroup> lI = new Array<>();
        for (WorldRegion r : WorldRegion.values()) {
            if (r == WorldRegion.UNKNOWN_TYPE) continue;
            lightColorItems.add(type.getLabel(r));
            lI.add(createLightColorIcon(r));
        }
        Array<CatalogData.CatalogItem> auraItems = new Array<>();
        Array<WidgetGroup> aI = new Array<>();
        // The default instance goes first as the "none" entry with an empty icon; the toString
        // override below shows it as the localized none text and every other aura by its localized
        // catalog name.
        auraItems.add(CatalogData.CatalogItem.getDefaultInstance());
        aI.add(new Stack());
        for (CatalogData.CatalogItem item : context2.getDefinitions().getAuras().getAll()) {
            auraItems.add(item);
            aI.add(createItemIcon(item));
        }
        nameColorBox = new IconSelectBox<>(skin);
        nameColorBox.setName("nameColorSelectBox");
        nameColorBox.setItems(nameColorItems);
        nameColorBox.setIcons(nI);
        nameColorBox.setIconSize(34);
        lightColorBox = new IconSelectBox<>(skin);
        lightColorBox.setName("lightColorSelectBox");
        lightColorBox.setItems(lightColorItems);
        lightColorBox.setIcons(lI);
        lightColorBox.setIconSize(34);
        auraBox = new IconSelectBox<>(skin) {
            @Override
            protected String toString(CatalogData.CatalogItem point) {
                return point.equals(CatalogData.CatalogItem.getDefaultInstance())
                        ? text.get("none")
                        : ItemText.localize(language, point.getName());
            }
        };
        auraBox.setName("auraSelectBox");
        auraBox.setItems(auraItems);
        auraBox.setIcons(aI);
        auraBox.setIconSize(34);
        // Built after the boxes because createPriceLabel reads their current selection; each label
        // sits in a Container so the apply methods can swap it with setActor without rebuilding
        // the table.
        nameColorContainer = new Container<>(createPriceLabel(CosmeticType.NAME_COLOR));
        lightColorContainer = new Container<>(createPriceLabel(CosmeticType.LIGHT_COLOR));
        auraContainer = new Container<>(createPriceLabel(CosmeticType.AURA));
        changeNameColorButton = ButtonFactory.makeShortButton(text.get("changeNameColor"), skin);
        changeNameColorButton.setName("changeNameColorTextButton");
        changeLightColorButton = ButtonFactory.makeShortButton(text.get("changeLightColor"), skin);
        changeLightColorButton.setName("changeLightColorTextButton");
        changeAuraButton = ButtonFactory.makeShortButton(text.get("changeAura"), skin);
        changeAuraButton.setName("changeAuraTextButton");
        // Two-column grid: for each cosmetic a title row, the box spanning both columns at width
        // 302, then the change button on the left and its price on the right.
        Table mainTable = new Table();
        mainTable.add(new Label(text.get("nameColor"), skin, "small")).colspan(2).row();
        mainTable.add(nameColorBox).width(302).colspan(2).row();
        mainTable.add(changeNameColorButton).left().padTop(4);
        mainTable.add(nameColorContainer).right().row();
        mainTable.add(new Label(text.get("lightColor"), skin, "small")).colspan(2).row();
        mainTable.add(lightColorBox).width(302).colspan(2).row();
        mainTable.add(changeLightColorButton).left().padTop(4);
        mainTable.add(lightColorContainer).right().row();
        mainTable.add(new Label(text.get("aura"), skin, "small")).colspan(2).row();
        mainTable.add(auraBox).width(302).colspan(2).row();
        mainTable.add(changeAuraButton).left().padTop(4);
        mainTable.add(auraContainer).right().row();
        Actor iconRow = IconHintFactory.createIconHint(skin, new Label(text.get("tip"), skin, "small"), 302);
        Table table = new Table();
        table.add(iconRow).row();
        table.add(mainTable).padTop(4);
        // Listeners come last, once the containers they update exist; box changes call the apply
        // methods and button clicks go through the confirm methods.
        nameColorBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyNameColor();
            }
        });
        lightColorBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyLightColor();
            }
        });
        auraBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyAura();
            }
        });
        changeNameColorButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmBuyNameColor();
            }
        });
        changeLightColorButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmBuyLightColor();
            }
        });
        changeAuraButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmBuyAura();
            }
        });
        return table;
    }

    private enum CosmeticType {
        NAME_COLOR, LIGHT_COLOR, AURA
    }

    @Override
    protected void onUpdate() {
        // Buttons are refreshed only while this panel is the top window.
        if (screens.getTop() == this) {
           updateButtons();
        }
    }

    @Override
    protected String getKey() {
        return "cosmetics";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "PlayerCosmetic").get("title");
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_player_cosmetic"));
    }
}
