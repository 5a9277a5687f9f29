/*
 * Coin shop for mounts: lists each mount with a nonzero coin price that the player does not own
 * yet, ordered by discounted price and then by localized name. It also shows the selected mount's
 * picture, price, sale badge and premium flag. refreshList rebuilds the mounts array and the
 * list's labels and icons together, so a list index points at the same entry in mounts. Choosing
 * Buy opens a confirm dialog whose callback runs buyMount, which stores the outgoing purchase
 * through player.setWeather and sends it. onShow rebuilds the list only when the property watchers
 * report true.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.battle.PremiumKeyValueRow;
import app.client.BoostInventory;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.ItemText;
import app.client.PriceCalculator;
import app.property.watch.PropertyWatchers;
import app.ui.GestureHints;
import app.ui.SaleBadges;
import app.ui.CreatureImageBuilder;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;

import app.util.Language;
import app.util.LocalizedStrings;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.proto.PetData;

import app.model.Notification;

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

import app.proto.AppearanceData;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.panel.BasePanel;
import app.context.GameContext;

import ui.details.MountDetails;
import ui.details.DetailsRefreshKt;

public class MountShopPage extends BasePanel {
    private final app.assets.Assets resources = assets;
    private final app.client.GameSettings GameLocale = preferences;
    private final app.world.GameWorld player = game;
    private final GameContext Context2 = context;
    private CountLabel coinsLabel;
    private Table saleCoinsTable;
    private Table mountImageTable;
    private SelectableList<String> mountList;
    private PremiumKeyValueRow priceInfo;
    private ActionButton buyButton;

    /**
     * Watches premium status, mount count, outfit and sales, the inputs that decide which mounts
     * are listed, how they are drawn and what they cost.
     */
    private final PropertyWatchers unlockCondition = new PropertyWatchers(
            player,
            PropertyWatchers.PropertyKind.PREMIUM,
            PropertyWatchers.PropertyKind.MOUNT_COUNT,
            PropertyWatchers.PropertyKind.PLAYER_OUTFIT,
            PropertyWatchers.PropertyKind.SALES
    );
    private final BuyCoinsAction buyController;
    private Array<PetData.MountTemplate> mounts;
    private AppDialog confirmDialog;

    public MountShopPage(GameContext context) {
        super(context);
        this.buyController = new BuyCoinsAction(resources, this::getStage, player, context.getAdManager());
    }

    /**
     * The checks run in order: affordability through buyController, then an earlier purchase that
     * is still stored, which produces an error notification. The price sent is the discounted
     * price computed again at this moment, not the one shown when the dialog opened.
     */
    private void buyMount(PetData.MountTemplate mount) {
        if (!buyController.canAffordCoins(getMountPrice(mount))) {
            return;
        }
        if (player.getWeather() != null) {
            LocalizedStrings ls = new LocalizedStrings(resources, "Status");
            player.showNotification(new Notification(
                    ls.get("notPossible"),
                    Notification.NotificationType.ERROR));
            return;
        }
        CaptchaProto.OutfitPurchaseRequest purchase = CaptchaProto.OutfitPurchaseRequest.newBuilder()
                .setMountId(mount.getId())
                .setPrice(getMountPrice(mount))
                .build();
        // Stored before sending, so a repeated confirm is rejected by the check above while this
        // purchase is recorded.
        player.setWeather(purchase);
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                        .setPurchase(purchase))
                .build());
    }

    private void confirmPurchase() {
        LocalizedStrings mountShop = new LocalizedStrings(resources, "MountShop");
        // Reads the selection without a -1 check; the buy button is disabled initially and
        // whenever updateDetails finds no selection. The mount is captured here, so the dialog
        // buys this mount even if the selection changes while it is open.
        PetData.MountTemplate mount = mounts.get(mountList.getSelectedIndex());
        // Passes the previous dialog in and keeps the one returned, so onHide can close whichever
        // dialog is current.
        confirmDialog = ConfirmDialogs.replaceConfirmText(
                confirmDialog,
                stage,
                resources,
                mountShop.get("confirm"),
                () -> onConfirm(mount)
        );
    }

    private boolean canBuy(PetData.MountTemplate mount) {
        // Non-premium mounts are open to everyone; premium mounts need a premium player.
        return !mount.getPremium() || player.getPlayer().isPremium();
    }

    private int compareMounts(PetData.MountTemplate a, PetData.MountTemplate b) {
        // Cheaper mounts come first after discounts; equal prices fall back to the localized name,
        // so two 500-coin mounts are ordered alphabetically in the player's language.
        int priceResult = Long.compare(getMountPrice(a), getMountPrice(b));
        if (priceResult != 0) {
            return priceResult;
        }
        Language lang = GameLocale.getLanguage();
        String nameA = ItemText.localize(lang, a.getName());
        String nameB = ItemText.localize(lang, b.getName());
        return nameA.compareTo(nameB);
    }

    private Array<PetData.MountTemplate> getSortedMounts() {
        Array<PetData.MountTemplate> result = new Array<>();
        for (PetData.MountTemplate mount : Context2.getDefinitions().getMounts().getAll()) {
            // Mounts with a coin price of 0 are not sold here, and mounts the player already owns
            // are hidden.
            if (mount.getCoinPrice() == 0) {
                continue;
            }
            if (player.getOwnedItems().getMountIds().contains(mount.getId())) {
                continue;
            }
            result.add(mount);
        }
        result.sort(this::compareMounts);
        return result;
    }

    private WidgetGroup createMountIcon(PetData.MountTemplate mount, CreatureImageBuilder builder) {
        Stack icon = builder.buildMounted(mount, player.getPlayer().getAppearance());
        Stack stack = new Stack(icon);
        BoostInventory inventory = player.getShop().getInventory();
        // Any positive discount for this mount id layers the sale icon over the small picture.
        int sales = inventory.getDiscount(AttributeField.MOUNT_ID, mount.getId());
        if (sales > 0) {
            stack.add(new RegionImage(resources.getSkin().getRegions("icon_sale")));
        }
        return stack;
    }

    private PetData.MountTemplate getSelectedMount() {
        int index = mountList.getSelectedIndex();
        // -1 means nothing is selected, and callers such as MountDetails then receive null.
        if (index == -1) {
            return null;
        }
        return mounts.get(index);
    }

    /**
     * Passes the base coin price and the mount's sale value through PriceCalculator.applyDiscount.
     * The same result drives sorting, the affordability check and the purchase request.
     */
    private int getMountPrice(PetData.MountTemplate mount) {
        BoostInventory inventory = player.getShop().getInventory();
        int sales = inventory.getDiscount(AttributeField.MOUNT_ID, mount.getId());
        int basePrice = mount.getCoinPrice();
        return PriceCalculator.applyDiscount(basePrice, sales);
    }

    private void onConfirm(PetData.MountTemplate mount) {
        buyMount(mount);
    }

    private Stage getStage() {
        return stage;
    }

    private void refreshList() {
        mounts = getSortedMounts();
        Array<String> items = new Array<>();
        Array<WidgetGroup> extras = new Array<>();
        boolean compact = GameLocale.isCreatureShadowsEnabled();
        // List icons use a 0.53125 scale, small next to the 2x picture in the details pane; the
        // flag passed is the creature-shadows setting.
        CreatureImageBuilder builder = new CreatureImageBuilder(Context2.getData(), 0.53125f, compact);
        for (PetData.MountTemplate mount : mounts) {
            items.add(ItemText.localize(GameLocale.getLanguage(), mount.getName()));
            extras.add(createMountIcon(mount, builder));
        }
        // items and extras are filled in the same loop over mounts, which keeps labels, icons and
        // mounts index-aligned.
        mountList.setItems(items);
        mountList.setIcons(extras);
    }

    private void clearDetails() {
        coinsLabel.clearCount();
        saleCoinsTable.clearChildren();
        priceInfo.setPremium(false);
        buyButton.setDisabled(true);
    }

    private void updateDetails() {
        // The picture is cleared before the selection check, so an empty selection also leaves the
        // image area blank.
        mountImageTable.clearChildren();
        int selectedIndex = mountList.getSelectedIndex();
        if (selectedIndex == -1) {
            clearDetails();
            return;
        }

        PetData.MountTemplate mount = mounts.get(selectedIndex);
        AppearanceData.AppearanceSpec outfit = player.getPlayer().getAppearance();
        boolean compact = GameLocale.isCreatureShadowsEnabled();
        CreatureImageBuilder builder = new CreatureImageBuilder(Context2.getData(), 2f, compact);
        Stack image = builder.buildMounted(mount, outfit);
        mountImageTable.add(image);

        int basePrice = mount.getCoinPrice();
        BoostInventory inventory = player.getShop().getInventory();
        int sales = inventory.getDiscount(AttributeField.MOUNT_ID, mount.getId());
        int adjustedPrice = PriceCalculator.applyDiscount(basePrice, sales);

        coinsLabel.setCount(adjustedPrice);
        // Receives the undiscounted base price, the sale value and its remaining hours, and draws
        // into saleCoinsTable next to the discounted count.
        SaleBadges.addDiscountBadge(
                basePrice,
                sales,
                inventory.getHoursLeft(),
                resources,
                saleCoinsTable
        );

        priceInfo.setPremium(mount.getPremium());
        // Premium mounts stay in the list for non-premium players, but the buy button is disabled
        // for them.
        boolean allowPurchase = canBuy(mount);
        buyButton.setDisabled(!allowPurchase);
    }

    @Override
    protected void initData() {
        // Anchors the hold hint to mountList, which is only built in createContent.
        GestureHints.showHoldHint(mountList, resources, GameLocale);
    }

    @Override
    protected void onHide() {
        AppDialog dialog = confirmDialog;
        if (dialog != null) {
            dialog.hide();
        }
        // Closes both the purchase confirmation and any dialog opened by buyController, so none
        // stays on the stage after the page hides.
        buyController.hideDialog();
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings mountShop = new LocalizedStrings(resources, "MountShop");
        Skin skin = resources.getSkin();

        mountImageTable = new Table();
        mountList = new SelectableList<>(skin);
        mountList.setName("mountList");
        Image coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
        coinsLabel = new CountLabel(skin, "small");
        coinsLabel.setName("shopCoinsLabel");
        saleCoinsTable = new Table();
        saleCoinsTable.setName("saleCoinsTable");
        Actor coins = SaleBadges.combineLabelAndTable(coinsLabel, saleCoinsTable);
        priceInfo = new PremiumKeyValueRow(resources);
        ScrollPanel listScroll = new ScrollPanel(mountList, skin, "semiTransparent");
        buyButton = ButtonFactory.makeShortButton(mountShop.get("buy"), skin);
        buyButton.setName("buyButton");
        buyButton.setDisabled(true);

        Label hint = new Label(mountShop.get("npcHint"), skin, "small");
        Table listColumn = new Table();
        // The list cell grows vertically, so a long mount list scrolls inside ScrollPanel instead
        // of stretching the page.
        listColumn.add(listScroll).prefWidth(302).prefHeight(250).colspan(2).growY().row();

        Table priceTable = new Table();
        priceTable.add(coinsIcon).left().minWidth(coinsIcon.getWidth());
        priceTable.add(coins).expandX().right().row();
        Table infoTable = new Table();
        infoTable.add(priceInfo.getKeyLabel()).left();
        infoTable.add(priceInfo.getValueLabel()).expandX().right().row();

        Table details = new Table();
        details.add(mountImageTable).size(128f).row();
        details.add(priceTable).growX().row();
        details.add(infoTable).growX().row();
        details.add(buyButton).padTop(4).row();
        details.add(IconHintFactory.createIconHint(skin, hint, 149)).padTop(4);

        Table root = new Table();
        root.add(listColumn).padRight(4).growY();
        root.add(details);

        MountDetails mountDetails = new MountDetails(resources, GameLocale, this::getSelectedMount);

        // Selection has two listeners: the default details action for MountDetails, which reads
        // the selection through getSelectedMount, and updateDetails for the right-hand pane.
        mountList.addListener(DetailsRefreshKt.createDefaultAction(mountDetails));
        mountList.addListener(new ChangeListener() {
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
        // When updateAll returns false, the list and details keep what they showed last time.
        if (!unlockCondition.updateAll()) {
            return;
        }

        // The list is rebuilt first because updateDetails indexes into the freshly built mounts
        // array.
        refreshList();
        updateDetails();
    }

    @Override
    protected String getKey() {
        return "mount";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(resources, "MountShop").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(resources.getSkin().getRegion("icon_mount_shop"));
    }
}
