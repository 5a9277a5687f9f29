/*
 * Builds the blacksmith NPC body: a backpack item panel on the left and, on the right, an
 * attribute picker, the gold cost and required materials for upgrading the selected item, upgrade
 * and downgrade buttons, and two buttons that restore the item's used energy with gold or with
 * shop coins. Selection changes, attribute changes, and gold or backpack changes seen in
 * onStageChanged all go through refreshAll, which recomputes costs and button states from the
 * selected slot. A click builds an UpgradeRequest for the selected item, records it as the game's
 * pending upgrade and sends it through the action queue. While a request is pending, any further
 * one is refused with an error notification. Downgrades and shop-coin fixes first pass through a
 * confirm dialog kept in activeDialog.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.client.InventoryOps;
import app.client.ItemValues;
import app.client.CoinMath;
import app.client.ProtoTypeLabelLoader;
import app.client.GameSettings;
import app.client.ToggleCounter;
import app.property.watch.PropertyWatchers;
import app.ui.BracketedLabelLayout;
import app.ui.CoinDisplayFactory;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.ConfirmDialogs;
import app.ui3.EnergyFixButton;
import app.ui3.Separator;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;

import app.data.ItemDefs;

import app.model.Notification;

import app.proto.Upgrades;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.OutfitRequest;

import app.util.AdminResponseText;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.context.GameContext;
import app.net.ActionQueue;

import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.data.CatalogMap;

/**
 * Blacksmith screen for upgrading and downgrading item attributes and fixing item energy.
 */
public class BlacksmithShop extends BaseNpcPanel {

    /**
     * Coin purchase helper; it checks shop-coin affordability before a fix and owns a dialog that
     * onHide closes.
     */
    private final BuyCoinsAction energyRefill;
    /**
     * Copies backpack contents into upgradablePanel and reports whether anything changed.
     */
    private final BackpackUpdater itemPanelSync;
    /**
     * Tracks the gold balance so onStageChanged can tell whether gold moved since the last check.
     */
    private final PropertyWatchers coinBalance;
    /**
     * Most recent confirm dialog; each new confirmation hands it to
     * ConfirmDialogs.replaceConfirmText, and onHide hides it.
     */
    private AppDialog activeDialog;
    private final GameSettings locale = preferences;
    private final ActionQueue client = connection;

    private ItemPanel upgradablePanel;
    private SelectBox<String> typeSelectBox;
    private CountLabel upgradeGoldLabel;
    private Table requiredItemsTable;
    private ActionButton upgradeButton;
    private ActionButton downgradeButton;

    private CountLabel fixEnergyGoldLabel;
    private CountLabel fixEnergyShopCoinsLabel;
    private EnergyFixButton fixEnergyWithGoldButton;
    private EnergyFixButton fixEnergyWithShopCoinsButton;

    /**
     * Creates the blacksmith screen.
     */
    public BlacksmithShop(GameContext game) {
        super(game);
        // The stage is passed as a method reference, so the helper reads the current stage when it
        // needs it rather than the value at construction.
        this.energyRefill = new BuyCoinsAction(assets, this::getStage, this.game, game.getAdManager());
        this.coinBalance = new PropertyWatchers(this.game, PropertyWatchers.PropertyKind.GOLD);
        this.itemPanelSync = new BackpackUpdater(assets, context, this.game, locale);
    }

    private Stage getStage() {
        return stage;
    }

    /**
     * Builds the upgradables panel, the upgrade controls and the fix energy controls.
     */
    @Override
    Actor createBody() {
        // Builds all widgets first, then places them in the left and right tables, then attaches
        // listeners. The listeners call refreshAll, which relies on every field assigned here
        // being non-null.
        Skin skin = assets.getSkin();
        final LocalizedStrings i18n = new LocalizedStrings(assets, "BlacksmithNpc");
        BackpackListener listener = createPanelListener();
        ItemPanelGroup panelGroup = ItemPanels.createBackpackGroup(game, client, context, assets, locale, listener);
        upgradablePanel = panelGroup.getPanel();
        upgradablePanel.setName("upgradableItemsPanel");

        ScrollPanel upgradableScroll = ItemPanels.createScrollPanel(panelGroup, skin);
        AdminResponseText protoLabelLoader = new ProtoTypeLabelLoader(assets);

        // Labels are added in enum order with UNKNOWN skipped; getSelectedUpgradeType depends on
        // this exact order to map an index back to a type.
        Array<String> items = new Array<>();
        for (OutfitRequest.UpgradeRequest.UpgradeType type : OutfitRequest.UpgradeRequest.UpgradeType.values()) {
            if (type == OutfitRequest.UpgradeRequest.UpgradeType.UNKNOWN) {
                continue;
            }
            items.add(protoLabelLoader.getLabel(type));
        }
        typeSelectBox = new SelectBox<>(skin);
        typeSelectBox.setName("typeSelectBox");
        typeSelectBox.setItems(items);

        upgradeGoldLabel = new CountLabel(skin, "small");
        upgradeGoldLabel.setName("upgradeGoldLabel");
        Actor withCoin = CoinDisplayFactory.withCoinIcon(
            upgradeGoldLabel, assets, CoinDisplayFactory.CoinType.GOLD);
        requiredItemsTable = new Table();
        requiredItemsTable.setName("requiredItemsTable");

        upgradeButton = ButtonFactory.makeBigButton(i18n.get("upgrade"), skin);
        upgradeButton.setName("upgradeButton");
        downgradeButton = ButtonFactory.makeBigDestructiveButton(i18n.get("downgrade"), skin);
        downgradeButton.setName("downgradeButton");

        fixEnergyGoldLabel = new CountLabel(skin);
        fixEnergyGoldLabel.setName("fixEnergyGoldLabel");
        fixEnergyShopCoinsLabel = new CountLabel(skin);
        fixEnergyShopCoinsLabel.setName("fixEnergyShopCoinsLabel");

        Actor fixGoldLabel = CoinDisplayFactory.withCoinIcon(
            fixEnergyGoldLabel, assets, CoinDisplayFactory.CoinType.GOLD);
        Actor fixShopCoinsLabel = CoinDisplayFactory.withCoinIcon(
            fixEnergyShopCoinsLabel, assets, CoinDisplayFactory.CoinType.SHOP_COINS);

        fixEnergyWithGoldButton = new EnergyFixButton(skin);
        fixEnergyWithGoldButton.setName("fixEnergyWithGoldButton");
        fixEnergyWithShopCoinsButton = new EnergyFixButton(skin);
        fixEnergyWithShopCoinsButton.setName("fixEnergyWithShopCoinsButton");

        // The same localized fixEnergy text is used for both rows; the rows differ only in coin
        // type and button.
        BracketedLabelLayout.layoutRow(
            fixGoldLabel,
            new Label(i18n.get("fixEnergy"), skin, "small"),
            fixEnergyWithGoldButton,
            skin
        );
        BracketedLabelLayout.layoutRow(
            fixShopCoinsLabel,
            new Label(i18n.get("fixEnergy"), skin, "small"),
            fixEnergyWithShopCoinsButton,
            skin
        );

        Table leftTable = new Table();
        leftTable.add(new Label(i18n.get("upgradables"), skin, "small")).row();
        leftTable.add(upgradableScroll).prefHeight(362).row();

        ChainedHorizontalGroup labels = new ChainedHorizontalGroup()
            .addChild(withCoin)
            .addChild(requiredItemsTable);

        Table rightTable = new Table();
        rightTable.add(new Label(i18n.get("attribute"), skin, "small")).row();
        rightTable.add(typeSelectBox).prefWidth(302).row();
        rightTable.add(labels).padTop(4).row();
        rightTable.add(upgradeButton).expandY().bottom().row();
        rightTable.add(downgradeButton).padTop(4).row();
        rightTable.add(new Separator(skin)).pad(10).growX().row();
        rightTable.add(fixEnergyWithGoldButton).row();
        rightTable.add(fixEnergyWithShopCoinsButton).padTop(4).row();

        // A click on upgrade runs the experience-level check in upgrade, which may ask for
        // confirmation before sending.
        upgradeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                upgrade(getSelectedUpgradeType(), false);
            }
        });
        // A downgrade always asks first; the confirmed callback calls upgrade with noStatCheck
        // set, so it skips the level check.
        downgradeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmDowngrade();
            }
        });
        // The downgrade button depends on the chosen attribute's value, so a new selection has to
        // recompute the button states.
        typeSelectBox.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                refreshAll();
            }
        });
        // A gold fix is sent without a confirm dialog; the button is only made ready when gold
        // covers the cost.
        fixEnergyWithGoldButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sendFixEnergy(false);
            }
        });
        fixEnergyWithShopCoinsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmFixEnergyWithShopCoins();
            }
        });

        Table root = new Table();
        root.add(leftTable).top();
        root.add(new Separator(skin)).growY().pad(10);
        root.add(rightTable).growY();
        return root;
    }

    /**
     * Synchronizes the upgradables panel with the backpack and refreshes when gold or items changed.
     */
    @Override
    void onStageChanged() {
        // Both checks run every time, so the coin watcher and the panel are kept current even when
        // the other reports no change.
        boolean coinChanged = coinBalance.updateAll();
        ToggleCounter toggleCounter = game.getBackpack();
        boolean panelUpdated = itemPanelSync.update(toggleCounter, upgradablePanel, itemPanelSync::getBackpackTextures, false);
        if (coinChanged | panelUpdated) {
            refreshAll();
        }
    }

    /**
     * Hides the open confirm dialog and the coin purchase helper.
     */
    @Override
    protected void onHide() {
        // Hiding the screen also closes any open confirmation, so a confirm callback cannot act on
        // a screen that is no longer shown.
        super.onHide();
        if (activeDialog != null) {
            activeDialog.hide();
        }
        energyRefill.hideDialog();
    }

    @Override
    protected String getKey() {
        return "blacksmith_shop";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "BlacksmithNpc").get("title");
    }

    /**
     * Drops into this panel do nothing here; only selection changes matter, and they refresh costs
     * and buttons.
     */
    private BackpackListener createPanelListener() {
        return new BackpackListener() {
            @Override
            public void onDrop(ItemSlot source, ItemSlot destination, ItemPanel destinationPanel) {
            }

            @Override
            public void onSelectionChanged() {
                refreshAll();
            }
        };
    }

    /**
     * Called after any change that can affect costs. relayout runs last so that the item stacks
     * just added to requiredItemsTable get sized.
     */
    private void refreshAll() {
        refreshRequiredItems();
        updateFixEnergyRow();
        relayout();
    }

    private void refreshRequiredItems() {
        // Cleared before anything else so that required-item stacks from a previous selection
        // never pile up, even when the new slot is not upgradable.
        requiredItemsTable.clearChildren();
        ItemSlot slot = upgradablePanel.getSelectedSlot();
        if (!isUpgradable(slot)) {
            disableUpgradeButtons();
            return;
        }
        // The upgrade button needs both enough gold and every required material. Downgrade is
        // disabled when the chosen attribute is 0 or when the item's attributes are locked.
        long cost = ItemValues.capAttributeCost(slot.getItem());
        boolean hasItems = addRequiredItems(slot.getItem());
        int attrs = getAttributeValue(slot.getItem(), getSelectedUpgradeType());
        boolean maxAttr = slot.getItem().getAttributes().getLocked();
        upgradeGoldLabel.setCount(cost);
        upgradeButton.setDisabled(cost > game.getGold() || !hasItems);
        downgradeButton.setDisabled(attrs == 0 || maxAttr);
    }

    /**
     * Adds one stack per upgrade entry that applies at the item's tier and returns whether the
     * backpack holds enough of each. Example: 12 total attributes gives tier 2, so tier+1 is 3; an
     * entry with min level 1, base 2 and 3 per level needs 2 + 3*(3-1) = 8, and an entry with min
     * level 4 is skipped.
     */
    private boolean addRequiredItems(ItemProto.ItemStack item) {
        int totalAttrs = getTotalAttributes(item);
        // Upgrade requirements come from the active mount's definition, not from the selected
        // item.
        Upgrades.UpgradeData upgradeData = game.getActiveMount().getDefinition().getUpgradeData();
        int tier = totalAttrs / 5;
        // Starts true, so an empty entry list means nothing is missing; &= leaves it false once
        // any entry falls short.
        boolean hasItems = true;
        for (Upgrades.UpgradeData.UpgradeEntry entry : upgradeData.getEntriesList()) {
            int requiredLevel = entry.getMinLevel();
            if (requiredLevel <= tier + 1) {
                int extra = entry.getAmountPerLevel() * ((tier + 1) - requiredLevel);
                int required = entry.getBaseAmount() + extra;
                requiredItemsTable.add(createItemStack(entry.getItemId(), required));
                hasItems &= getItemCount(entry.getItemId()) >= required;
            }
        }
        return hasItems;
    }

    /**
     * A missing slot or zero used energy clears both fix buttons. Otherwise the gold cost is the
     * rarity-adjusted level and the shop-coin cost is the rarity-adjusted damage of the item's
     * definition.
     */
    private void updateFixEnergyRow() {
        ItemSlot slot = upgradablePanel.getSelectedSlot();
        if (slot == null || slot.getItem().getAttributes().getUsedEnergy() == 0) {
            clearFixEnergyButtons();
            return;
        }
        ItemDefs.ItemRecord weapon = context.getData().definitions().getItems().get(slot.getItem().getItemId());
        int goldCost = ItemValues.rarityAdjustedLevel(weapon);
        int shopCoinCost = ItemValues.rarityAdjustedDamage(weapon);

        // A gold cost of 0 shows no count and keeps the gold button unready.
        if (goldCost == 0) {
            fixEnergyGoldLabel.clearCount();
        } else {
            fixEnergyGoldLabel.setCount(goldCost);
        }
        fixEnergyWithGoldButton.setReady(goldCost > 0 && game.getGold() >= goldCost);

        fixEnergyShopCoinsLabel.setCount(shopCoinCost);
        // The shop-coin button is always ready when energy is used; affordability is checked only
        // when sending, in sendFixEnergy.
        fixEnergyWithShopCoinsButton.setReady(true);
    }

    private void clearFixEnergyButtons() {
        fixEnergyGoldLabel.clearCount();
        fixEnergyWithGoldButton.setReady(false);
        fixEnergyShopCoinsLabel.clearCount();
        fixEnergyWithShopCoinsButton.setReady(false);
    }

    private void disableUpgradeButtons() {
        upgradeGoldLabel.clearCount();
        upgradeButton.setDisabled(true);
        downgradeButton.setDisabled(true);
    }

    /**
     * With noStatCheck the request goes out at once with its downgrade flag set. Otherwise total
     * is the item's three upgrade values plus 5, compared with the player's level from experience.
     * Example: 3+2+1+5 = 11 sends directly at level 12, but asks for confirmation at level 10.
     */
    private void upgrade(OutfitRequest.UpgradeRequest.UpgradeType type, boolean noStatCheck) {
        if (noStatCheck) {
            sendUpgradeRequest(type, true);
            return;
        }
        ItemProto.ItemAttributes.Upgrades attrs = upgradablePanel.getSelectedSlot()
            .getItem().getAttributes().getUpgrades();
        int total = attrs.getArmor() + attrs.getAttack() + attrs.getMagic() + 5;
        int tier = CoinMath.levelOf(game.getExperience());
        if (total <= tier) {
            sendUpgradeRequest(type, false);
            return;
        }
        LocalizedStrings i18n = new LocalizedStrings(assets, "BlacksmithNpc");
        String title = i18n.get("confirmUpgradeTemplate");
        String msg = Formatter.format(title, total, tier, 10, 1000);
        // On confirmation, upgradeNow sends the upgrade without repeating the level check.
        activeDialog = ConfirmDialogs.replaceConfirmText(activeDialog, stage, assets, msg, () -> upgradeNow(type));
    }

    private void upgradeNow(OutfitRequest.UpgradeRequest.UpgradeType type) {
        sendUpgradeRequest(type, false);
    }

    /**
     * The boolean is copied into setDowngrade. The pending request is stored before sending, so a
     * second click made before the result arrives is refused.
     */
    private void sendUpgradeRequest(OutfitRequest.UpgradeRequest.UpgradeType type, boolean upgrade) {
        LocalizedStrings i18n = new LocalizedStrings(assets, "Status");
        if (game.getPendingUpgrade() != null) {
            game.showNotification(new Notification(i18n.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        OutfitRequest.UpgradeRequest request = OutfitRequest.UpgradeRequest.newBuilder()
            .setOwnerId(game.getPlayer().getId())
            .setItem(upgradablePanel.getSelectedSlot().getItem())
            .setType(type)
            .setDowngrade(upgrade)
            .build();
        game.setPendingUpgrade(request);
        client.send(ClientMessage.ActionMessage.newBuilder()
            .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setUpgradeRequest(request))
            .build());
    }

    /**
     * The type is read now, so the confirmed downgrade uses the attribute chosen when the dialog
     * opened, even if the selection box changes later.
     */
    private void confirmDowngrade() {
        OutfitRequest.UpgradeRequest.UpgradeType type = getSelectedUpgradeType();
        LocalizedStrings i18n = new LocalizedStrings(assets, "BlacksmithNpc");
        String text = i18n.get("confirmDowngrade");
        activeDialog = ConfirmDialogs.replaceConfirmText(activeDialog, stage, assets, text, () -> downgradeNow(type));
    }

    private void downgradeNow(OutfitRequest.UpgradeRequest.UpgradeType type) {
        upgrade(type, true);
    }

    private void confirmFixEnergyWithShopCoins() {
        LocalizedStrings i18n = new LocalizedStrings(assets, "BlacksmithNpc");
        String text = i18n.get("confirmFixEnergyWithShopCoins");
        activeDialog = ConfirmDialogs.replaceConfirmText(activeDialog, stage, assets, text, this::fixEnergyWithShopCoinsNow);
    }

    private void fixEnergyWithShopCoinsNow() {
        sendFixEnergy(true);
    }

    /**
     * Reads the selected slot without a null check, which relies on the buttons only being ready
     * while a slot with used energy is selected. With shop coins it stops silently when
     * energyRefill reports the cost is not affordable.
     */
    private void sendFixEnergy(boolean shopCoins) {
        ItemProto.ItemStack item = upgradablePanel.getSelectedSlot().getItem();
        ItemDefs.ItemRecord record = context.getData().definitions().getItems().get(item.getItemId());
        if (shopCoins && !energyRefill.canAffordCoins(ItemValues.rarityAdjustedDamage(record))) {
            return;
        }
        LocalizedStrings i18n = new LocalizedStrings(assets, "Status");
        if (game.getPendingUpgrade() != null) {
            game.showNotification(new Notification(i18n.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        // Unlike sendUpgradeRequest, this request carries no type or downgrade flag; it sets
        // fixEnergy and the coin choice.
        OutfitRequest.UpgradeRequest request = OutfitRequest.UpgradeRequest.newBuilder()
            .setOwnerId(game.getPlayer().getId())
            .setItem(item)
            .setUseShopCoins(shopCoins)
            .setFixEnergy(true)
            .build();
        game.setPendingUpgrade(request);
        client.send(ClientMessage.ActionMessage.newBuilder()
            .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setUpgradeRequest(request))
            .build());
    }

    /**
     * Counts across every backpack entry, so matching items spread over several stacks add up.
     */
    private int getItemCount(int itemId) {
        ToggleCounter counter = game.getBackpack();
        return InventoryOps.countItemsOfType(itemId, counter.values());
    }

    /**
     * Builds a display-only stack of the required amount, with count and badge shown, for
     * requiredItemsTable.
     */
    private Stack createItemStack(int itemId, int amount) {
        ItemWidgetOptions options = new ItemWidgetOptions().setShowCount(true).setShowBadge(true);
        ItemProto.ItemStack stack = ItemProto.ItemStack.newBuilder()
            .setItemId(itemId)
            .setCount(amount)
            .build();
        return ItemStackFactory.createItemStack(stack, locale, assets, context, options);
    }

    /**
     * The null test comes first, so a missing slot returns false before the catalog lookup runs.
     */
    private boolean isUpgradable(ItemSlot slot) {
        CatalogMap catalogMap = context.getData().definitions().getItems();
        return slot != null && ((ItemDefs.ItemRecord) catalogMap.get(slot.getItem().getItemId())).getUpgradable();
    }

    /**
     * UNKNOWN and any other unlisted type yield 0, which disables downgrade in
     * refreshRequiredItems.
     */
    private int getAttributeValue(
        ItemProto.ItemStack item,
        OutfitRequest.UpgradeRequest.UpgradeType type
    ) {
        ItemProto.ItemAttributes.Upgrades set = item.getAttributes().getUpgrades();
        switch (type) {
            case ATTACK:
                return set.getAttack();
            case ARMOR:
                return set.getArmor();
            case MAGIC:
                return set.getMagic();
            case UNKNOWN:
            default:
                return 0;
        }
    }

    private int getTotalAttributes(ItemProto.ItemStack item) {
        ItemProto.ItemAttributes.Upgrades set = item.getAttributes().getUpgrades();
        return set.getArmor() + set.getAttack() + set.getMagic();
    }

    /**
     * Maps the select box index back to an upgrade type, using the label order built in
     * createBody.
     */
    private OutfitRequest.UpgradeRequest.UpgradeType getSelectedUpgradeType() {
        // the select box leaves out UNKNOWN, the first enum constant
        return OutfitRequest.UpgradeRequest.UpgradeType.values()[typeSelectBox.getSelectedIndex() + 1];
    }
}
