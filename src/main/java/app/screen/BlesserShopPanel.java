/*
 * Runs an NPC shop panel with two backpack item panels: the left one picks the item to upgrade or
 * reset, and the right one picks the items to sacrifice. A selection change in either panel runs
 * refreshAll. So does a change in gold or backpack contents seen in onStageChanged. refreshAll
 * recomputes the info text, the upgrade button's label, cost and enabled state, and the reset
 * button. Clicking upgrade or reset opens a confirm dialog whose callback sends an OutfitRequest
 * through the action queue, but only while the game holds no pending outfit request; the sent
 * request is then stored as pending.
 */
package app.screen;

import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.CountLabel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.ShopProto.OutfitRequest;
import app.proto.OutfitRequest.TaskUpdate;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.RarityMath;

import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.Separator;

import app.context.GameContext;
import app.net.ActionQueue;

import app.inventory.BackpackUpdater;
import app.inventory.ItemPanel;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;
import app.inventory.BackpackListener;
import app.items.UpgradeRules;

import app.model.Notification;

import app.proto.ItemProto.ItemAttributes.ItemTier;

// Shop panel of the blesser NPC: upgrades an item by sacrificing others, or resets it.
public class BlesserShopPanel extends BaseNpcPanel {
    /**
     * Panel whose single selected slot is the item to upgrade or reset; assigned in createBody, so
     * every refresh method needs createBody to have run first.
     */
    private ItemPanel upgradeItemsPanel;
    /**
     * Panel whose selected slots, possibly several, become the sacrifice stacks of an upgrade
     * request.
     */
    private ItemPanel sacrificeItemsPanel;
    /**
     * Options of the sacrifice panel only; refreshInfo turns its filter on while a legendary item
     * is selected.
     */
    private PanelOptions sacrificeSelection;
    /**
     * Shows the upgrade cost computed in refreshUpgrade, and is cleared by disableUpgrade when no
     * upgrade is possible.
     */
    private CountLabel goldLabel;
    private ActionButton upgradeButton;
    private ActionButton resetButton;
    private Label infoLabel;
    /**
     * Gold seen at the last onStageChanged; it starts at 0, so the first call refreshes whenever
     * the player has any gold.
     */
    private long lastGold;
    /**
     * Dialog last shown for either confirm; handed back to ConfirmDialogs.replaceConfirmText on
     * each new confirm and hidden in onHide.
     */
    private AppDialog confirmDialog;
    private final GameSettings locale = preferences;
    private final ActionQueue client = connection;
    /**
     * Syncs both item panels with the backpack in onStageChanged and reports whether anything
     * changed.
     */
    private final BackpackUpdater upgradeCache = new BackpackUpdater(assets, context, game, locale);

    public BlesserShopPanel(GameContext game) {
        super(game);
    }

    /**
     * Expects a selected slot in upgradeItemsPanel, which refreshResetButton requires before
     * enabling reset. The text shows the item's total points at its current attribute level. The
     * callback captures this item, not whatever is selected when the user confirms.
     */
    private void showResetConfirm() {
        var strings = new LocalizedStrings(assets, "BlesserNpc");
        var item = upgradeItemsPanel.getSelectedSlot().getItem();
        long currentExperience = RarityMath.getTotalPoints(
                context.getData().definitions().getItems().get(item.getItemId()),
                RarityMath.getAttributeLevel(item));
        var dialogTemplate = strings.get("confirmReset");
        Object[] args = {Formatter.formatNumber(currentExperience)};
        String dialogText = Formatter.format(dialogTemplate, args);
        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, dialogText, () -> upgradeItem(item));
    }

    /**
     * Copies the upgrade item and the sacrifice stacks into a fresh Array at click time, so the
     * callback sends exactly what the dialog was opened for even if the selection changes while it
     * is open.
     */
    private void showUpgradeConfirm() {
        var upgradeItem = upgradeItemsPanel.getSelectedSlot().getItem();
        Array<ItemStack> sacrificeItems = new Array<>();
        for (var slot : sacrificeItemsPanel.getSelectedSlots()) {
            sacrificeItems.add(slot.getItem());
        }
        String dialogText = upgradeConfirmText(upgradeItem);
        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, dialogText, () -> sacrificeUpgrade(upgradeItem, sacrificeItems));
    }

    /**
     * Uses the plain text when the effective tier for the next level, limited by the player's
     * level, equals that next level; otherwise the capped template is used. Example: an item at
     * level 3 whose effective tier for 4 comes out as 4 gets confirmUpgrade, and one where it
     * comes out lower gets the capped text.
     */
    private String upgradeConfirmText(ItemStack upgradeItem) {
        var strings = new LocalizedStrings(assets, "BlesserNpc");
        int maxLevel = game.getPlayer().getLevel();
        int level = RarityMath.getAttributeLevel(upgradeItem);
        int resolvedTier = RarityMath.getEffectiveTier(context.getData().definitions().getItems()
                .get(upgradeItem.getItemId())
                .getRarity(), level + 1, maxLevel);
        if (resolvedTier == level + 1) {
            return strings.get("confirmUpgrade");
        } else {
            return Formatter.format(strings.get("confirmUpgradeCappedTemplate"), 100, 1000);
        }
    }

    /**
     * Each panel gets its own listener; drops are ignored, and every selection change reruns
     * refreshAll so buttons and labels follow the selection.
     */
    private BackpackListener createPanelListener() {
        return new BackpackListener() {
            @Override
            public void onDrop(ItemSlot from, ItemSlot to, ItemPanel panel) {}

            @Override
            public void onSelectionChanged() {
                refreshAll();
            }
        };
    }

    /**
     * A null slot yields false before any definition lookup; otherwise true only when the item's
     * definition has LEGENDARY rarity.
     */
    private boolean isLegendary(ItemSlot item) {
        var inventory = context.getData().definitions().getItems();
        return item != null && inventory.get(item.getItem().getItemId()).getRarity() == ItemTier.LEGENDARY;
    }

    // Checks whether the selected item can still be upgraded.
    private boolean canUpgrade(ItemSlot item) {
        if (item == null) {
            return false;
        }
        var itemStack = item.getItem();
        var inventory = context.getData().definitions().getItems();
        var itemRecord = inventory.get(itemStack.getItemId());
        // An upgradable item at level 9 passes and may still go to 10, while one at level 10
        // fails.
        return itemRecord.getUpgradable() && RarityMath.getAttributeLevel(itemStack) < 10;
    }

    /**
     * Reached only from the reset confirm; it forwards to sendUpgradeRequest.
     */
    private void upgradeItem(ItemStack itemStack) {
        sendUpgradeRequest(itemStack);
    }

    private void sacrificeUpgrade(ItemStack itemStack, Array<ItemStack> sacrificeItems) {
        sendSacrificeRequest(itemStack, sacrificeItems);
    }

    // Sends a reset request for the item.
    private void sendUpgradeRequest(ItemStack itemStack) {
        var strings = new LocalizedStrings(assets, "Status");
        // Only one outfit request may be in flight: while one is pending the user gets an error
        // notification and nothing is sent.
        if (game.getPendingOutfitRequest() != null) {
            game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        // Carries the active mount's id as the NPC id, the item and a default Kind, but no
        // sacrifice Selection, unlike sendSacrificeRequest.
        var request = OutfitRequest.newBuilder()
                .setNpcId(game.getActiveMount().getId())
                .setItem(itemStack)
                .setKind(OutfitRequest.Kind.getDefaultInstance()).build();
        // Stored as pending before sending, so a second confirm before the pending request clears
        // is refused by the check above.
        game.setPendingOutfitRequest(request);
        client.send(ClientMessage.ActionMessage.newBuilder().setTaskUpdate(TaskUpdate.newBuilder().setOutfitRequest(request)).build());
    }

    // Disables upgrading.
    private void disableUpgrade() {
        var strings = new LocalizedStrings(assets, "BlesserNpc");
        goldLabel.clearCount();
        upgradeButton.setDisabled(true);
        // Restores the plain label, dropping the level and bonus text that refreshUpgrade may have
        // set.
        upgradeButton.getLabel().setText(strings.get("upgrade"));
    }

    // Prepares stuff for upgrading.
    private void refreshUpgrade() {
        var upgradeItem = upgradeItemsPanel.getSelectedSlot();
        var upgradeItems = sacrificeItemsPanel.getSelectedSlots();
        var inventory = context.getData().definitions().getItems();
        // Nothing valid to upgrade: reset the button.
        if (!canUpgrade(upgradeItem) || !UpgradeRules.isValid(upgradeItem, upgradeItems, inventory)) {
            disableUpgrade();
            return;
        }
        // The player's level limits the effective tier used for the cap check below.
        int maxLevel = game.getPlayer().getLevel();
        var itemRecord = inventory.get(upgradeItem.getItem().getItemId());
        int level = RarityMath.getAttributeLevel(upgradeItem.getItem());
        int nextLevel = level + 1;
        // The loot multiplier at the next level, with no level cap, shown as a percentage above
        // 100: a multiplier of 1.25 gives (int) 125.0 - 100 = 25, shown as +25%.
        int bonus = (int) (RarityMath.getLootMultiplier(itemRecord.getRarity(), nextLevel, Integer.MAX_VALUE) * 100.0) - 100;
        // The value shown and compared with gold is taken at the current level, not the next one.
        long expToUpgrade = RarityMath.getExpForLevel(itemRecord, level);
        // Capped when the effective tier for the next level, limited by the player's level, falls
        // below that level; the label is then tinted.
        boolean shouldCap = RarityMath.getEffectiveTier(itemRecord.getRarity(), nextLevel, maxLevel) < nextLevel;
        var strings = new LocalizedStrings(assets, "BlesserNpc");
        // Going from level 4 to 5 with a bonus of 25 gives the upgrade text followed by (5, +25%).
        String upgradeText = Formatter.format("%s (%s, +%s%%)", strings.get("upgrade"), nextLevel, bonus);
        goldLabel.setCount(expToUpgrade);
        upgradeButton.getLabel().setText(upgradeText);
        // Enabled only when gold covers the cost; gold exactly equal to the cost is enough.
        upgradeButton.setDisabled(expToUpgrade > game.getGold());
        ActorTint.tintConditional(shouldCap, upgradeButton.getLabel());
    }

    /**
     * Turns the sacrifice filter on exactly while a legendary item is selected, and rebuilds the
     * sacrifice panel only when that flag actually flipped, not on every selection change.
     */
    private void refreshInfo() {
        var strings = new LocalizedStrings(assets, "BlesserNpc");
        boolean selectedLegendary = isLegendary(upgradeItemsPanel.getSelectedSlot());
        boolean displayCraftables = sacrificeSelection.isFiltered();
        sacrificeSelection.setFiltered(selectedLegendary);
        if (sacrificeSelection.isFiltered() != displayCraftables) {
            sacrificeItemsPanel.refresh();
        }
        infoLabel.setText(strings.get(selectedLegendary ? "legendaryInfo" : "info"));
    }

    private void refreshResetButton() {
        var item = upgradeItemsPanel.getSelectedSlot();
        // Reset is disabled when nothing is selected or the item is at attribute level 0.
        var disable = item == null || RarityMath.getAttributeLevel(item.getItem()) == 0;
        resetButton.setDisabled(disable);
    }

    /**
     * refreshInfo runs first, so any sacrifice panel refresh it triggers happens before
     * refreshUpgrade reads that panel's selected slots.
     */
    private void refreshAll() {
        refreshInfo();
        refreshUpgrade();
        refreshResetButton();
    }

    // Sends request for item upgrades.
    private void sendSacrificeRequest(ItemStack itemStack, Array<ItemStack> sacrificeItems) {
        var strings = new LocalizedStrings(assets, "Status");
        if (game.getPendingOutfitRequest() != null) {
            game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        // Unlike the reset request, this one lists every sacrifice stack in a Selection and sets
        // no Kind.
        var request = OutfitRequest.newBuilder()
                .setNpcId(game.getActiveMount().getId())
                .setItem(itemStack)
                .setSelection(OutfitRequest.Selection.newBuilder().addAllItems(sacrificeItems)).build();
        game.setPendingOutfitRequest(request);
        client.send(ClientMessage.ActionMessage.newBuilder().setTaskUpdate(TaskUpdate.newBuilder().setOutfitRequest(request)).build());
    }

    @Override
    Actor createBody() {
        var skin = assets.getSkin();
        var strings = new LocalizedStrings(assets, "BlesserNpc");

        var upgradePanels = ItemPanels.createBackpackGroup(game, client, context, assets, locale, createPanelListener());
        upgradeItemsPanel = upgradePanels.getPanel();
        upgradeItemsPanel.setName("upgradeItemsPanel");
        // Only the sacrifice panel receives these options, so the legendary filter in refreshInfo
        // affects that panel alone.
        sacrificeSelection = new PanelOptions().setHighlight(Colors2.HIGHLIGHT);
        var sacrificePanels = ItemPanels.createBackpackGroup(game, client, context, assets, locale, createPanelListener(), sacrificeSelection);
        sacrificeItemsPanel = sacrificePanels.getPanel();
        sacrificeItemsPanel.setName("sacrificeItemsPanel");

        var upgradeItemsTable = ItemPanels.createScrollPanel(upgradePanels, skin);
        var sacrificeItemsTable = ItemPanels.createScrollPanel(sacrificePanels, skin);

        goldLabel = new CountLabel(skin);
        goldLabel.setName("goldLabel");
        var goldLabelTable = CoinDisplayFactory.withCoinIcon(goldLabel, assets, CoinType.GOLD);

        upgradeButton = ButtonFactory.makeBigSensitiveButton(strings.get("upgrade"), skin);
        upgradeButton.setName("upgradeButton");
        resetButton = ButtonFactory.makeShortDestructiveButton(strings.get("reset"), skin);
        resetButton.setName("resetButton");

        var upgradeTable = new Table();
        var upgradeName = new Label(strings.get("upgradeItems"), skin, "small");
        upgradeTable.add(upgradeName).row();
        upgradeTable.add(upgradeItemsTable).prefHeight(200.0f).row();

        var sacrificeTable = new Table();
        var sacrificeName = ActorTint.tintConditional(false, new Label(strings.get("sacrificeItems"), skin, "small"));
        sacrificeTable.add(sacrificeName).row();
        sacrificeTable.add(sacrificeItemsTable).prefHeight(200.0f).row();

        var twoPanelsTable = new Table();
        twoPanelsTable.add(upgradeTable);
        twoPanelsTable.add(new Separator(skin)).expandY().fillY().pad(10.0f);
        twoPanelsTable.add(sacrificeTable);

        // The local shadows the field; both hold the same label, whose text refreshInfo switches
        // between info and legendaryInfo.
        var infoLabel = new Label(strings.get("info"), skin, "small");
        this.infoLabel = infoLabel;

        var infoTable = IconHintFactory.createIconHint(skin, infoLabel, 540.0f);

        var rootTable = new Table();
        // The colspan of 3 matches the three cells of the reset, cost and upgrade row below.
        rootTable.add(twoPanelsTable).colspan(3).row();
        rootTable.add(new Separator(skin)).expandX().fillX().pad(10.0f).colspan(3).row();
        rootTable.add(resetButton).left().expandX();
        rootTable.add(goldLabelTable).padRight(4.0F);
        rootTable.add(upgradeButton).row();
        rootTable.add(infoTable).colspan(3).growX().padTop(4.0f);

        upgradeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showUpgradeConfirm();
            }
        });
        resetButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showResetConfirm();
            }
        });

        return rootTable;
    }

    @Override
    void onStageChanged() {
        long gold = game.getGold();
        boolean changed = gold != lastGold;
        var catalog = game.getBackpack();
        changed |= upgradeCache.update(catalog, upgradeItemsPanel, upgradeCache::getBackpackTextures, false);
        changed |= upgradeCache.update(catalog, sacrificeItemsPanel, upgradeCache::getBackpackTextures, false);
        // Saved after the comparison, so the next call compares against this frame's gold.
        lastGold = gold;
        if (changed) {
            refreshAll();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Hides a confirm dialog left open, so it does not stay on screen after the panel closes.
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
    }

    @Override
    protected String getKey() {
        return "blesser_shop";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "BlesserNpc").get("title");
    }
}
