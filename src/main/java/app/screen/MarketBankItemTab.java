/*
 * Lets the player choose what to offer for sale on the market. For an item record, it shows the
 * item, the total count of that item in storage, and a grid of storage stacks of that item grouped
 * by attributes. With a null item, it shows the shop-coin balance instead. Continue opens a
 * SellOfferPanel with the selected stack, or with null for coins. onUpdate then drives that dialog
 * and closes this panel once the market reports a pending offer.
 */
package app.screen;

import app.util.Formatter;
import app.util.LocalizedStrings;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import app.data.ItemDefs;

import app.assets.AssetCatalog;

import app.data.Inventory;

import app.battle.StackMerger;
import app.client.ActorTint;
import app.client.InventoryOps;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import app.proto.ItemProto.ItemStack;

import app.panel.BasePanel;
import app.context.GameContext;

import app.inventory.BackpackUpdater;
import app.inventory.ItemDragListener;
import app.inventory.ItemPanel;
import app.inventory.ItemSlot;
import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;
import app.inventory.PanelOptions;

public class MarketBankItemTab extends BasePanel {

	private final AdManager marketState;
	private final ItemDefs.ItemRecord item;
	/**
	 * getExcludedIds returns an empty set, so no stack ids are filtered out of the bank grid.
	 */
	private final BackpackUpdater itemSlotGrid;
	private ItemPanel bankItemPanel;
	private ActionButton continueButton;
	/**
	 * Null until Continue is pressed. onUpdate does nothing while it is null.
	 */
	private SellOfferPanel pendingDialog;
	private final app.assets.Assets uiContext = assets;
	private final app.world.GameWorld gameContext = game;
	private final core.EventBus windowManager = windows;

	public MarketBankItemTab(GameContext gameContext, ItemDefs.ItemRecord item) {
		super(gameContext);
		this.marketState = gameContext.getAdManager();
		this.item = item;
		this.itemSlotGrid = new BackpackUpdater(uiContext, context, game, preferences) {

			@Override
			protected IntSet getExcludedIds(Iterable<ItemStack> stacks) {
				return new IntSet();
			}
		};
	}

	/**
	 * Same as addRowWithSpacing with the default spacing of 2.
	 */
	private void addRow(Table group, Actor left, Actor right) {
		addRowWithSpacing(group, left, right, 2);
	}

	private void addRowWithSpacing(Table group, Actor left, Actor right, float spacing) {
		ChainedHorizontalGroup row = new ChainedHorizontalGroup().withSpacing(spacing);
		row.addChild(left).addChild(right);
		group.add(row).row();
	}

	private Table buildBankTab() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketBankItemChooser");
		Skin skin = uiContext.getSkin();
		// Total of all storage stacks with this item id, shown as the count.
		int count = InventoryOps.countItemsOfType(item.getId(), gameContext.getStorage().values());
		Label countTextField = new Label(Formatter.formatNumber(count), skin, "small");
		countTextField.setName("countLabel");
		Label bankHint = ActorTint.tintIvory(new Label(strings.get("chooseItem"), skin, "small"));
		// Stacks of this item that share attributes are merged, so the grid gets one slot per
		// distinct attribute set.
		IntMap stacksByItem = StackMerger.groupStacksByAttributes(gameContext.getStorage(), item.getId());
		PanelOptions bankPanelOptions = new PanelOptions().setSlotCount(stacksByItem.size)
				.setSlotCount(stacksByItem.size).setDraggable(false);
		AssetCatalog assetCatalog = context.getData().sprites().getItems();
		Inventory inventory = context.getData().definitions().getItems();
		bankItemPanel = new ItemPanel(bankPanelOptions, assetCatalog, inventory, uiContext, preferences,
				createBankListener());
		bankItemPanel.setName("bankItemPanel");
		itemSlotGrid.update(stacksByItem, bankItemPanel,
				itemSlotGrid::getBackpackTextures, false);
		// The first slot starts selected.
		bankItemPanel.select(0);
		Table bankTab = new Table();
		addRow(bankTab, new Label(strings.get("item"), skin, "small"), buildItemSlot());
		addRowWithSpacing(bankTab, new Label(strings.get("count"), skin, "small"), countTextField, 4);
		bankTab.add(ActorWrapper.wrap(bankHint)).prefWidth(302).padTop(4).row();
		bankTab.add(bankItemPanel).padTop(4).row();
		return bankTab;
	}

	private Table buildShopCoinsTab() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketBankItemChooser");
		Skin skin = uiContext.getSkin();
		Label coinsHint = ActorTint.tintIvory(new Label(strings.get("shopCoins"), skin, "small"));
		Label countTextField = new Label(Formatter.formatNumber(gameContext.getWallet().getShopCoins()), skin, "small");
		countTextField.setName("countLabel");
		Table shopCoinsTab = new Table();
		addRow(shopCoinsTab, new Label(strings.get("item"), skin, "small"), createCoinIcon());
		addRowWithSpacing(shopCoinsTab, new Label(strings.get("count"), skin, "small"), countTextField, 4);
		shopCoinsTab.add(ActorWrapper.wrap(coinsHint)).prefWidth(302).padTop(4).row();
		return shopCoinsTab;
	}

	private Stack buildItemSlot() {
		ItemWidgetOptions options = new ItemWidgetOptions().setShowCount(true);
		return ItemStackFactory.createItemStack(buildItemStack(), preferences, uiContext, context, options);
	}

	private ItemStack buildItemStack() {
		return ItemStack.newBuilder().setItemId(item.getId()).setCount(1).build();
	}

	private ItemDragListener createBankListener() {
		return new ItemDragListener() {
			@Override
			public void onDrop(ItemSlot dragSource, ItemSlot dropTarget, ItemPanel targetGrid) {
			}

			@Override
			public void onSelectionChanged() {
				// Continue is disabled whenever no slot is selected. This listener dereferences
				// continueButton, so the button has to exist before the bank tab is built.
				continueButton.setDisabled(bankItemPanel.getSelectedSlot() == null);
			}

			@Override
			public void onItemActivated(ItemSlot targetItem) {
			}
		};
	}

	private Image createCoinIcon() {
		return new Image(uiContext.getSkin().getRegion("icon_kakele_coins"));
	}

	private void onContinue() {
		// A null item means shop coins, so the sell dialog receives a null stack.
		ItemStack itemStack = item == null ? null : bankItemPanel.getSelectedSlot().getItem();
		pendingDialog = new SellOfferPanel(context, itemStack);
		windowManager.show(pendingDialog);
	}

	@Override
	protected Actor createContent() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketBankItemChooser");
		Skin skin = uiContext.getSkin();
		// Created before either tab, because building the bank tab wires a selection listener that
		// uses this button.
		continueButton = ButtonFactory.makeBigButton(strings.get("continue"), skin);
		continueButton.setName("continueButton");
		Table container = item == null ? buildShopCoinsTab() : buildBankTab();
		container.add(continueButton).padTop(4);
		continueButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				onContinue();
			}
		});
		return container;
	}

	@Override
	protected void onUpdate() {
		if (pendingDialog == null) {
			return;
		}
		pendingDialog.update();
		// A pending offer means the sell dialog finished, so this chooser closes itself.
		if (gameContext.getMarket().getPendingOffer() != null) {
			windowManager.close(this);
		}
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(uiContext, "MarketBankItemChooser").get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(uiContext.getSkin().getRegion("icon_market"));
	}
}
