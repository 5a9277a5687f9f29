/*
 * Lists the mounts the player can buy for gold and shows the selected one's preview, gold and coin
 * prices, item requirements and premium flag above a buy button. The list holds mounts with a gold
 * price above zero that are not hidden and that the active mount's unlock list allows, sorted by
 * localized name, and the mounts array keeps the same order so a list index picks its template. On
 * a stage change, watched player properties decide whether the list and details are rebuilt.
 * Buying checks coin affordability and any pending mount purchase, records the new purchase as
 * pending and sends it.
 */
package app.screen;

import app.ui.CreatureImageBuilder;
import app.ui.GestureHints;

import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;

import app.util.Language;
import app.util.LocalizedStrings;

import app.proto.PetData.MountTemplate;
import app.proto.PetData.MountTemplate.Requirement;

import app.widgets.CountLabel;
import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import app.model.Notification;

import app.proto.Upgrades.Unlocks;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.AppearanceData;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.OutfitRequest.MountPurchase;
import app.proto.OutfitRequest.TaskUpdate;

import app.client.InventoryOps;
import app.client.ItemText;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;
import core.EventBus;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.battle.PremiumKeyValueRow;
import app.battle.BuyCoinsAction;

import ui.details.DetailsRefreshKt;
import ui.details.MountDetails;

public class MountPanel2 extends BaseNpcPanel {
    private Table mountDetails;
    private SelectableList<String> mountList;
    private CountLabel goldLabel;
    private CountLabel shopCoinsLabel;
    private Label noneLabel;
    private Table itemsTable;
    private PremiumKeyValueRow statsView;
    private ActionButton buyButton;
    private MountShopPage mountShopWindow;
    private final BuyCoinsAction purchaseHelper;
    /**
     * Templates in list order: entry i is the mount named at index i of mountList, both filled by
     * reloadMounts.
     */
    private final Array<MountTemplate> mounts;
    private final PropertyWatchers requirements;
    private final ActionQueue network = connection;
    private final GameContext context2 = context;
    private final GameContext pageContext = context;
    private final GameSettings gameLocale = preferences;
    private final EventBus screens = windows;

    public MountPanel2(GameContext game) {
        super(game);
        // The lambda reads the stage field when the helper needs it, not at construction.
        purchaseHelper = new BuyCoinsAction(assets, () -> getStage(), this.game, game.getAdManager());
        mounts = new Array<>();
        // Watches backpack, gold, mount count, premium and outfit; onStageChanged reloads only
        // when updateAll reports a change.
        requirements = new PropertyWatchers(this.game,
                PropertyKind.BACKPACK,
                PropertyKind.GOLD,
                PropertyKind.MOUNT_COUNT,
                PropertyKind.PREMIUM,
                PropertyKind.PLAYER_OUTFIT);
    }

    private void buyMount(MountTemplate mount) {
        // The coin price is checked here, while the buy button's enablement comes from gold, items
        // and premium in meetsRequirements.
        if (!purchaseHelper.canAffordCoins(mount.getCoinPrice())) return;
        // While a pending mount purchase is recorded, another attempt shows the Status notPossible
        // error and sends nothing.
        if (game.getPendingMount() != null) {
            LocalizedStrings text = new LocalizedStrings(assets, "Status");
            game.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        MountPurchase purchase = MountPurchase.newBuilder()
                .setPlayerId(game.getPlayer().getId())
                .setMountId(mount.getId())
                .build();
        // Recorded before sending, so the check above already blocks a second request.
        game.setPendingMount(purchase);
        network.send(ActionMessage.newBuilder()
                .setTaskUpdate(TaskUpdate.newBuilder()
                        .setMountPurchase(purchase))
                .build());
    }

    private void buySelectedMount() {
        // The buy button that leads here is disabled by clearDetails when nothing is selected.
        MountTemplate mount = getSelectedMount();
        buyMount(mount);
    }

    /**
     * All three conditions must hold: gold at least the gold price, each required item counted
     * across the backpack reaching its count, and premium when the mount needs it. For example, a
     * requirement of 3 of an item with 2 in the backpack returns false.
     */
    private boolean meetsRequirements(MountTemplate tmpl) {
        if (game.getGold() < tmpl.getGoldPrice()) return false;
        for (Requirement req : tmpl.getRequirementsList()) {
            if (countOwned(req.getItemId()) < req.getCount()) return false;
        }
        if (tmpl.getPremium() && !game.getPlayer().isPremium()) return false;
        return true;
    }

    /**
     * Compares localized names with String.compareTo, so the order follows character codes and is
     * case-sensitive.
     */
    private int compareByName(MountTemplate a, MountTemplate b) {
        Language language = gameLocale.getLanguage();
        String nameA = ItemText.localize(language, a.getName());
        String nameB = ItemText.localize(language, b.getName());
        return nameA.compareTo(nameB);
    }

    private int countOwned(int itemId) {
        return InventoryOps.countItemsOfType(itemId, game.getBackpack().values());
    }

    /**
     * Builds a requirement icon from a one-off ItemStack of the required item and count, with its
     * badge and count shown.
     */
    private Stack createRequirementIcon(Requirement req) {
        ItemStack stack = ItemStack.newBuilder()
                .setItemId(req.getItemId())
                .setCount(req.getCount())
                .build();
        ItemWidgetOptions options = new ItemWidgetOptions()
                .setShowBadge(true)
                .setShowCount(true);
        return ItemStackFactory.createItemStack(stack, gameLocale, assets, context2, options);
    }

    private Actor createRow(Actor keyLabel, Actor valueLabel) {
        Table row = new Table();
        row.add(keyLabel).left();
        row.add(valueLabel).right().expandX();
        return row;
    }

    private MountTemplate getSelectedMount() {
        int index = mountList.getSelectedIndex();
        // Index -1 means no selection and yields null, which updateDetails handles by clearing the
        // details.
        return index == -1 ? null : mounts.get(index);
    }

    private Stage getStage() {
        return stage;
    }

    private boolean matchesFilter(MountTemplate mount) {
        // An empty unlock id list allows every mount; otherwise only the listed ids pass.
        Unlocks unlocks = game.getActiveMount().getDefinition().getUnlocks();
        return unlocks.getIdsCount() == 0 || unlocks.getIdsList().contains(mount.getId());
    }

    private void reloadMounts() {
        // The templates are refilled first, so the names built next follow the same sorted order.
        fillMounts(mounts);
        Array<String> names = new Array<>();
        Language language = gameLocale.getLanguage();
        for (MountTemplate mount : mounts) {
            names.add(ItemText.localize(language, mount.getName()));
        }
        mountList.setItems(names);
    }

    private void openMountShop() {
        // A new shop page is created on each opening; the field keeps the latest one so
        // onStageChanged can update it.
        mountShopWindow = new MountShopPage(pageContext);
        screens.show(mountShopWindow);
    }

    private void fillMounts(Array<MountTemplate> target) {
        target.clear();
        for (MountTemplate mount : context2.getData().definitions().getMounts().getAll()) {
            boolean hidden = game.getOwnedItems().getHiddenMounts().contains(mount.getId());
            // Only mounts with a gold price are listed; hidden ids and ids excluded by the active
            // mount's unlocks are dropped.
            if (mount.getGoldPrice() > 0L && !hidden && matchesFilter(mount)) {
                target.add(mount);
            }
        }
        target.sort((a, b) -> compareByName(a, b));
    }

    private void showRequirements(MountTemplate tmpl) {
        itemsTable.clearChildren();
        for (Requirement req : tmpl.getRequirementsList()) {
            itemsTable.add(createRequirementIcon(req));
        }
        // With no requirements the table stays empty, so the none label takes its place at height
        // 34.
        if (itemsTable.getChildren().isEmpty()) {
            itemsTable.add(noneLabel).prefHeight(34f);
        }
    }

    private void showMountPreview(MountTemplate tmpl) {
        AppearanceData.AppearanceSpec appearance = game.getPlayer().getAppearance();
        boolean rightToLeft = gameLocale.isCorrectMissingPixels();
        // Drawn at twice its size in the 128-sized preview cell.
        float zoom = 2f;
        Stack image = new CreatureImageBuilder(context2.getData(), zoom, rightToLeft)
                .buildMounted(tmpl, appearance);
        mountDetails.add(image);
    }

    private void clearDetails() {
        goldLabel.clearCount();
        shopCoinsLabel.clearCount();
        itemsTable.clearChildren();
        itemsTable.add(noneLabel).prefHeight(34f);
        statsView.setPremium(false);
        buyButton.setDisabled(true);
    }

    private void updateDetails() {
        // Cleared first so the previous preview does not stay next to the new one.
        mountDetails.clearChildren();
        MountTemplate mount = getSelectedMount();
        if (mount == null) {
            clearDetails();
            return;
        }
        showMountPreview(mount);
        goldLabel.setCount(mount.getGoldPrice());
        shopCoinsLabel.setCount(mount.getCoinPrice());
        showRequirements(mount);
        statsView.setPremium(mount.getPremium());
        // Disabled unless meetsRequirements holds for the selected mount.
        buyButton.setDisabled(!meetsRequirements(mount));
    }

    @Override
    Actor createBody() {
        LocalizedStrings text = new LocalizedStrings(assets, "MountNpc");
        Skin skin = assets.getSkin();

        mountDetails = new Table();

        mountList = new SelectableList<>(skin);
        mountList.setName("mountList");

        Image goldIcon = new Image(skin.getRegion("icon_gold"));
        goldLabel = new CountLabel(skin, "small");
        goldLabel.setName("goldLabel");

        Image coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
        shopCoinsLabel = new CountLabel(skin, "small");
        shopCoinsLabel.setName("shopCoinsLabel");

        noneLabel = new Label(text.get("none"), skin, "small");
        noneLabel.setName("noneLabel");

        Label itemsLabel = new Label(text.get("items"), skin, "small");

        itemsTable = new Table();
        itemsTable.setName("itemsTable");
        itemsTable.right();

        statsView = new PremiumKeyValueRow(assets);

        ScrollPanel mountScroller = new ScrollPanel(mountList, skin, "semiTransparent");

        buyButton = ButtonFactory.makeBigButton(text.get("buy"), skin);
        buyButton.setName("buyButton");
        Actor mountShopButton = ButtonFactory.makeBigSecondaryButton(text.get("mountShop"), skin);
        mountShopButton.setName("mountShopButton");

        Table left = new Table();
        left.add(mountScroller).prefWidth(302).height(255).colspan(2).row();
        left.add(mountShopButton).colspan(2).padTop(4).row();

        Table right = new Table();
        right.add(mountDetails).size(128).row();
        right.add(createRow(goldIcon, goldLabel)).growX().row();
        right.add(createRow(coinsIcon, shopCoinsLabel)).growX().row();
        right.add(createRow(itemsLabel, itemsTable)).growX().row();
        right.add(createRow(statsView.getKeyLabel(), statsView.getValueLabel())).growX().row();
        right.add(buyButton).padTop(4).row();

        Table table = new Table();
        table.add(left).padRight(4).top();
        table.add(right).top();

        MountDetails updateDetails = new MountDetails(assets, gameLocale, this::getSelectedMount);
        // The list gets two listeners: the default action built from MountDetails over the
        // selected mount, and a change listener that refreshes the right column.
        mountList.addListener(DetailsRefreshKt.createDefaultAction(updateDetails));
        mountList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateDetails();
            }
        });
        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                buySelectedMount();
            }
        });
        mountShopButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openMountShop();
            }
        });
        return table;
    }

    @Override
    void onStageChanged() {
        // Any open mount shop window is updated on every stage change, before the early return.
        if (mountShopWindow != null) {
            mountShopWindow.update();
        }
        // When no watched property changed, the list and details stay as they are.
        if (!requirements.updateAll()) return;
        reloadMounts();
        updateDetails();
    }

    @Override
    protected void initData() {
        // Shows the hold gesture hint on the mount list.
        GestureHints.showHoldHint(mountList, assets, gameLocale);
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Also hides any open coin dialog after the base hide.
        purchaseHelper.hideDialog();
    }

    @Override
    protected String getKey() {
        return "mount";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "MountNpc").get("title");
    }
}
