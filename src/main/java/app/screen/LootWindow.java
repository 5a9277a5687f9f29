/*
 * Shows the player's loot in an item panel and sells it to an NPC, either the selected stacks or
 * every sellable stack at once. Selection changes and stage changes lead to refreshButtons, which
 * rebuilds both sell buttons with their gold totals and the gold-exhaustion label, then lays the
 * window out again. A sale goes through confirmSale, which asks for confirmation only when a stack
 * is upgraded or refined. It then reaches sellItems, which records a pending SellTask and sends
 * it. Gold values come from ItemValueUtil, using the player's gold-exhaustion flag.
 */
package app.screen;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto.ItemList;
import app.proto.ItemProto.ItemStack;
import app.proto.OutfitRequest.SellTask;
import app.proto.OutfitRequest.TaskUpdate;

import app.battle.ItemValueUtil;

import app.client.ActorTint;

import app.property.watch.PropertyWatchers;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ConfirmDialogs;
import app.ui3.EnergyFixButton;

import app.assets.Assets;
import app.client.GameSettings;
import app.context.GameContext;
import app.net.ActionQueue;

import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemPanel;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;

import app.model.Notification;

public class LootWindow extends BaseNpcPanel {
	private ItemPanel lootList;
	private EnergyFixButton sellLootButton;
	private EnergyFixButton sellAllButton;
	private Label exhaustedGoldLabel;
	/**
	 * Applies loot counter changes to lootList on each stage change and reports whether anything
	 * changed.
	 */
	private final BackpackUpdater lootUpdater;
	private AppDialog confirmDialog;
	/**
	 * Watches the NPC gold-exhaustion property. Its updateAll result tells onStageChanged whether
	 * the buttons need a refresh.
	 */
	private final PropertyWatchers goldExhaustion;
	private final Assets ui = assets;
	private final GameContext data = context;
	private final ActionQueue network = connection;
	private final GameSettings settings = preferences;

	public LootWindow(GameContext context) {
		super(context);
		goldExhaustion = new PropertyWatchers(game, PropertyWatchers.PropertyKind.NPC_GOLD_EXHAUSTION);
		lootUpdater = new BackpackUpdater(ui, data, game, settings);
	}

	@Override
	protected void onShown() {
	}

	@Override
	protected void onHide() {
		super.onHide();
		// Hides a sale confirmation dialog that is still open when the window goes away.
		if (confirmDialog != null)
			confirmDialog.hide();
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(ui, "LootNpc").get("title");
	}

	@Override
	protected String getKey() {
		return "item_shop";
	}

	/**
	 * A stack can be sold only when its definition has a sell price above zero and the stack is
	 * not locked.
	 */
	private boolean isSellable(ItemStack item) {
		return data.getData().definitions().getItems().get(item.getItemId()).getSellPrice() > 0 &&
				!item.getAttributes().getLocked();
	}

	/**
	 * Builds a single SellTask that lists every given stack, with the player's id and a gold value
	 * summed under the current exhaustion flag.
	 */
	private void sellItems(Array<ItemStack> stacks) {
		var strings = new LocalizedStrings(ui, "Status");
		// Only one sale may be pending at a time.
		if (game.getPendingSale() != null) {
			game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
		} else {
			var grpBuilder = ItemList.newBuilder();
			for (var stack : stacks) {
				grpBuilder.addItem(stack);
			}
			var task = SellTask.newBuilder()
					.setItems(grpBuilder)
					.setPlayerId(game.getPlayer().getId())
					.setGold(ItemValueUtil.sumItemValue(
							stacks,
							game.getPlayer().isGoldExhausted(),
							data
					))
					.build();
			// The pending sale is stored before the message is sent. A later call then hits the
			// check above and is refused with an error notification until the pending sale is
			// cleared.
			game.setPendingSale(task);
			var m = ClientMessage.ActionMessage.newBuilder()
					.setTaskUpdate(TaskUpdate.newBuilder().setSellTask(task))
					.build();
			network.send(m);
		}
	}

	/**
	 * Runs from the confirmation dialog with the stacks captured when the dialog was opened.
	 */
	private void sellConfirmed(Array stacks) {
		sellItems(stacks);
	}

	private Image createGoldIcon() {
		return new Image(ui.getSkin().getRegion("icon_gold"));
	}

	/**
	 * Copies the item of each slot, keeping the slot order.
	 */
	private Array<ItemStack> toItems(Array<ItemSlot> slots) {
		var ret = new Array<ItemStack>();
		for (var slot : slots)
			ret.add(slot.getItem());
		return ret;
	}

	private BackpackListener createListener() {
		// Only selection changes matter here, and drops are ignored.
		return new BackpackListener() {
			@Override
			public void onDrop(ItemSlot slot, ItemSlot slot1, ItemPanel panel) {
			}

			@Override
			public void onSelectionChanged() {
				refreshButtons();
			}
		};
	}

	/**
	 * If any stack in the batch is upgraded or refined, the whole batch goes through a
	 * confirmation dialog; otherwise it is sold at once. replaceConfirmText receives the previous
	 * dialog, and its result is kept so onHide can close it.
	 */
	private void confirmSale(Array<ItemStack> stacks) {
		var upgraded = hasUpgraded(stacks);
		if (upgraded) {
			var e = new LocalizedStrings(ui, "LootNpc")
					.get("confirmSellUpgradedItem");
			confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, ui, e, () -> sellConfirmed(stacks));
		} else {
			sellItems(stacks);
		}
	}

	/**
	 * Gathers every sellable stack from the loot counter. Locked or zero-price stacks are skipped
	 * rather than blocking the sale, and when none remain nothing happens.
	 */
	private void sellAllItems() {
		var loot = new Array<ItemStack>();
		for (var i : game.getLootCounter().values()) {
			if (isSellable(i)) {
				loot.add(i);
			}
		}
		if (loot.isEmpty()) {
			return;
		}
		confirmSale(loot);
	}

	/**
	 * Returns true as soon as one stack is upgraded or refined, and false for an empty array.
	 */
	private boolean hasUpgraded(Array<ItemStack> loot) {
		for (var stack : loot) {
			var a = stack.getAttributes();
			if (a.getUpgraded() ||
					a.getRefined()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sells the selected stacks. A single unsellable stack among them cancels the whole sale with
	 * a cantSell notification instead of selling the rest.
	 */
	private void sellLoot() {
		var loot = toItems(lootList.getSelectedSlots());
		for (var i : loot) {
			if (!isSellable(i)) {
				var strings = new LocalizedStrings(ui, "Status");
				game.showNotification(new Notification(strings.get("cantSell")));
				return;
			}
		}
		confirmSale(loot);
	}

	/**
	 * A wine tint marks exhausted gold and an ivory tint the normal state.
	 */
	private void updateExhaustedLabel() {
		var strings = new LocalizedStrings(ui, "LootNpc");
		var shop = game.getPlayer().isGoldExhausted();
		var message = strings.get(shop ? "exhaustedGold" : "notExhaustedGold");
		exhaustedGoldLabel.setText(message);
		if (shop) {
			ActorTint.tintWine(exhaustedGoldLabel);
		} else {
			ActorTint.tintIvory(exhaustedGoldLabel);
		}
	}

	/**
	 * Rebuilds the button content as the text followed by " (", the gold icon, the total and ")".
	 * The total covers only sellable stacks, and tintConditional colours it by the exhaustion
	 * flag.
	 */
	private void updateSellAllButton() {
		var strings = new LocalizedStrings(ui, "LootNpc");
		var skin = ui.getSkin();
		var sellAll = new Label(strings.get("sellAll"), skin);
		var sellable = new Array<ItemStack>();
		for (var i : game.getLootCounter().values()) {
			if (isSellable(i)) {
				sellable.add(i);
			}
		}
		// With no sellable loot the button is inactive and shows only its text without a gold value.
		if (sellable
				.isEmpty()) {
			sellAllButton.setReady(false);
			sellAllButton.setContent(sellAll);
		} else {
			var isGold = game.getPlayer().isGoldExhausted();
			var sellForGold = ItemValueUtil.sumItemValue(sellable, isGold, data);
			sellAllButton.setReady(true);
			sellAllButton.setContent(sellAll, new Label(" (", skin), createGoldIcon(),
					ActorTint.tintConditional(isGold, new Label(Formatter.formatNumber(sellForGold), skin, "small")),
					new Label(")", skin)
			);
		}
	}

	/**
	 * Unlike the sell-all button, this total sums every selected stack, including unsellable ones.
	 * sellLoot refuses the sale later if any of them cannot be sold.
	 */
	private void updateSellLootButton() {
		var strings = new LocalizedStrings(ui, "LootNpc");
		var skin = ui.getSkin();
		var sellLoot = new Label(strings.get("sellLoot"), skin);
		var loot = toItems(lootList.getSelectedSlots());
		if (loot.isEmpty()) {
			sellLootButton.setReady(false);
			sellLootButton.setContent(sellLoot);
		} else {
			var sellForGold = ItemValueUtil.sumItemValue(loot, game.getPlayer().isGoldExhausted(), data);
			var isGold = game.getPlayer().isGoldExhausted();
			sellLootButton.setReady(true);
			sellLootButton.setContent(sellLoot, new Label(" (", skin), createGoldIcon(),
					ActorTint.tintConditional(isGold, new Label(Formatter.formatNumber(sellForGold), skin, "small")),
					new Label(")", skin)
			);
		}
	}

	/**
	 * relayout runs last because the new button contents and label text can change the widget
	 * sizes.
	 */
	private void refreshButtons() {
		updateSellAllButton();
		updateSellLootButton();
		updateExhaustedLabel();
		relayout();
	}

	@Override
	Actor createBody() {
		var skin = ui.getSkin();
		// The listener passed here calls refreshButtons whenever the selection changes.
		var group = ItemPanels.createLootGroup(game, network, data, ui, settings, createListener());
		lootList = group.getPanel();
		lootList.setName("lootItemPanel");
		sellLootButton = new EnergyFixButton(skin);
		sellLootButton.setName("sellLootButton");
		sellAllButton = new EnergyFixButton(skin);
		sellAllButton.setName("sellAllLootButton");
		exhaustedGoldLabel = new Label("", skin, "small");
		exhaustedGoldLabel.setName("exhaustedGoldLabel");
		var itemPanelScroll = ItemPanels.createScrollPanel(group, skin);
		itemPanelScroll.setName("lootScrollPane");
		var leftTable = new Table();
		leftTable.add(itemPanelScroll).prefHeight(250).row();
		var rightTable = new Table();
		rightTable.add(sellLootButton).padTop(4).row();
		rightTable.add(sellAllButton).padTop(4).row();
		rightTable.add(ActorWrapper.wrap(exhaustedGoldLabel)).prefWidth(302).row();
		var t = new Table();
		t.add(leftTable).padRight(4).top();
		t.add(rightTable).top();
		sellLootButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				sellLoot();
			}
		});
		sellAllButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				sellAllItems();
			}
		});
		// Needs lootList, both buttons and the label assigned above, and fills them before the
		// body is returned.
		refreshButtons();
		return t;
	}

	@Override
	public void onStageChanged() {
		// Both results are used as change flags. The buttons are rebuilt only when the
		// gold-exhaustion watchers or the loot panel update report a change.
		var goldOwnership = goldExhaustion.updateAll();
		var difference = game.getLootCounter();
		boolean changed = false;
		changed |= lootUpdater.update(difference,
				lootList,
				lootUpdater::getBackpackTextures, false
		);
		// Non-short-circuit so both checks always run.
		if (goldOwnership | changed) {
			refreshButtons();
		}
	}
}
