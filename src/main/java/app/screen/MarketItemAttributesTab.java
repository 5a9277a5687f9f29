/*
 * Lets the player choose what to buy on the market. For an item record, it shows the item and
 * select boxes for the upgrade values wanted. With a null item, it shows shop coins instead.
 * Continue builds an ItemStack request from the selected values and opens a BuyOfferPanel with it.
 * onUpdate keeps that window updated and closes this panel once the market has a pending offer.
 */
package app.screen;

import app.util.LocalizedStrings;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import app.data.ItemDefs;

import app.client.ActorTint;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;

import app.panel.BasePanel;
import app.context.GameContext;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

public class MarketItemAttributesTab extends BasePanel {

	private final AdManager marketState;
	private final ItemDefs.ItemRecord item;
	/**
	 * Only the boxes for the section built by buildUpgradeSection are created, and the rest stay
	 * null. buildItemRequest reads only the boxes of the branch that built them.
	 */
	private SelectBox<String> attackSelect;
	private SelectBox<String> armorSelect;
	private SelectBox<String> magicSelect;
	private SelectBox<String> blessSelect;
	private SelectBox<String> healthSelect;
	private SelectBox<String> manaSelect;
	/**
	 * Null until Continue is pressed. onUpdate does nothing while it is null.
	 */
	private MarketOfferWindow confirmWindow;
	private final app.assets.Assets uiContext = assets;
	private final core.EventBus windowManager = windows;

	public MarketItemAttributesTab(GameContext gameContext, ItemDefs.ItemRecord item) {
		super(gameContext);
		this.marketState = gameContext.getAdManager();
		this.item = item;
	}

	private void addRow(Table group, Actor left, Actor right) {
		ChainedHorizontalGroup row = new ChainedHorizontalGroup().withSpacing(2);
		row.addChild(left).addChild(right);
		group.add(row).row();
	}

	private Table buildItemTab() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketItemAttributesChooser");
		Skin skin = uiContext.getSkin();
		Label itemsHint = ActorTint.tintIvory(new Label(strings.get("items"), skin, "small"));
		Table itemTab = new Table();
		addRow(itemTab, new Label(strings.get("item"), skin, "small"), buildItemStack());
		itemTab.add(ActorWrapper.wrap(itemsHint)).prefWidth(302).padTop(4).row();
		itemTab.add(buildUpgradeSection()).padTop(4).row();
		return itemTab;
	}

	private Table buildShopCoinsTab() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketItemAttributesChooser");
		Skin skin = uiContext.getSkin();
		Label coinsHint = ActorTint.tintIvory(new Label(strings.get("shopCoins"), skin, "small"));
		Table shopCoinsTab = new Table();
		addRow(shopCoinsTab, new Label(strings.get("item"), skin, "small"), createCoinIcon());
		shopCoinsTab.add(ActorWrapper.wrap(coinsHint)).prefWidth(302).padTop(4).row();
		return shopCoinsTab;
	}

	private Stack buildItemStack() {
		ItemWidgetOptions options = new ItemWidgetOptions().setShowCount(true);
		return ItemStackFactory.createItemStack(buildItemTemplate(), preferences, uiContext, context, options);
	}

	private ItemStack buildItemTemplate() {
		return ItemStack.newBuilder().setItemId(item.getId()).setCount(1).build();
	}

	/**
	 * Returns null for shop coins. Otherwise it returns a count-1 stack whose attributes come from
	 * the select boxes. Example: with vital upgrades, health "400" and mana "200" give BasicStats
	 * of health 400 and mana 200. An item with neither kind of upgrade gets no attributes.
	 */
	private ItemStack buildItemRequest() {
		if (item == null) {
			return null;
		} else {
			ItemStack.Builder builder = ItemStack.newBuilder().setItemId(item.getId()).setCount(1);
			// Checks vital upgrades before attack upgrades, the same order as buildUpgradeSection,
			// so every box read here was created.
			if (item.hasVitalUpgrades()) {
				// Each selection is one of the decimal strings from createNumberSelect, so
				// parseInt gets back the chosen number.
				builder.setAttributes(ItemAttributes.newBuilder().setBasicStats(ItemAttributes.BasicStats.newBuilder()
						.setHealth(Integer.parseInt(healthSelect.getSelected())).setMana(Integer.parseInt(manaSelect.getSelected()))));
			} else if (item.hasAttackUpgrades()) {
				builder.setAttributes(ItemAttributes.newBuilder().setUpgrades(ItemAttributes.Upgrades.newBuilder()
						.setAttack(Integer.parseInt(attackSelect.getSelected())).setArmor(Integer.parseInt(armorSelect.getSelected()))
						.setMagic(Integer.parseInt(magicSelect.getSelected())).setBless(Integer.parseInt(blessSelect.getSelected()))));
			}
			return builder.build();
		}
	}

	private Table buildAttackArmorMagicUpgrades() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketItemAttributesChooser");
		Skin skin = uiContext.getSkin();
		// 0 to 200 in steps of 5 gives 41 options.
		attackSelect = createNumberSelect(5, 200);
		attackSelect.setName("attackUpgradesSelectBox");
		armorSelect = createNumberSelect(5, 200);
		armorSelect.setName("armorUpgradesSelectBox");
		magicSelect = createNumberSelect(5, 200);
		magicSelect.setName("magicUpgradesSelectBox");
		// 0 to 10 in steps of 1 gives 11 options.
		blessSelect = createNumberSelect(1, 10);
		blessSelect.setName("blessUpgradesSelectBox");
		Table upgrades = new Table();
		upgrades.add(new Image(skin.getRegion("upgrade_attack"))).padRight(2);
		upgrades.add(new Label(strings.get("attack"), skin, "small")).padRight(4).left();
		upgrades.add(attackSelect).prefWidth(149).row();
		upgrades.add(new Image(skin.getRegion("upgrade_armor"))).padRight(2);
		upgrades.add(new Label(strings.get("armor"), skin, "small")).padRight(4).left();
		upgrades.add(armorSelect).prefWidth(149).padTop(4).row();
		upgrades.add(new Image(skin.getRegion("upgrade_magic"))).padRight(2);
		upgrades.add(new Label(strings.get("magic"), skin, "small")).padRight(4).left();
		upgrades.add(magicSelect).prefWidth(149).padTop(4).row();
		upgrades.add(new Image(skin.getRegion("upgrade_bless"))).padRight(2);
		upgrades.add(new Label(strings.get("bless"), skin, "small")).padRight(4).left();
		upgrades.add(blessSelect).prefWidth(149).padTop(4).row();
		return upgrades;
	}

	private Table buildHealthManaUpgrades() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketItemAttributesChooser");
		Skin skin = uiContext.getSkin();
		// Health runs from 0 to 40000 in steps of 200, giving 201 options. Mana runs from 0 to
		// 20000 in steps of 100, also 201 options.
		healthSelect = createNumberSelect(200, 40000);
		healthSelect.setName("healthUpgradesSelectBox");
		manaSelect = createNumberSelect(100, 20000);
		manaSelect.setName("manaUpgradesSelectBox");
		Table upgrades = new Table();
		upgrades.add(new Image(skin.getRegion("upgrade_health"))).padRight(2);
		upgrades.add(new Label(strings.get("health"), skin, "small")).padRight(4).left();
		upgrades.add(healthSelect).prefWidth(149).row();
		upgrades.add(new Image(skin.getRegion("upgrade_mana"))).padRight(2);
		upgrades.add(new Label(strings.get("mana"), skin, "small")).padRight(4).left();
		upgrades.add(manaSelect).prefWidth(149).padTop(4).row();
		return upgrades;
	}

	private Image createCoinIcon() {
		return new Image(uiContext.getSkin().getRegion("icon_kakele_coins"));
	}

	/**
	 * Lists the values from 0 up to end, inclusive, in steps of increment. Example: (5, 20) gives
	 * 0, 5, 10, 15, 20. If end is not a multiple of increment, the last option is the largest
	 * multiple below it. The increment must be positive, or the loop never advances. The first
	 * entry, "0", starts selected.
	 */
	private SelectBox<String> createNumberSelect(int increment, int end) {
		SelectBox<String> select = new SelectBox<>(uiContext.getSkin());
		Array<String> items = new Array<>();
		for (int option = 0; option <= end; option += increment) {
			items.add(Integer.toString(option));
		}
		select.setItems(items);
		return select;
	}

	/**
	 * Health and mana upgrades come first. Items with neither kind get an empty table, and no select
	 * boxes are created.
	 */
	private Table buildUpgradeSection() {
		// When an item has both kinds of upgrades, it falls through to the health and mana branch.
		if (item.hasAttackUpgrades() && !item.hasVitalUpgrades()) {
			return buildAttackArmorMagicUpgrades();
		} else if (item.hasVitalUpgrades()) {
			return buildHealthManaUpgrades();
		} else {
			return new Table();
		}
	}

	private void onContinue() {
		// For shop coins the request is null, and the buy window receives it as is.
		confirmWindow = new BuyOfferPanel(context, buildItemRequest());
		windowManager.show(confirmWindow);
	}

	@Override
	protected Actor createContent() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "MarketItemAttributesChooser");
		Skin skin = uiContext.getSkin();
		Actor continueButton = ButtonFactory.makeBigButton(strings.get("continue"), skin);
		continueButton.setName("continueButton");
		Table container = item == null ? buildShopCoinsTab() : buildItemTab();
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
		if (confirmWindow == null) {
			return;
		}
		confirmWindow.update();
		// A pending offer means the buy window finished, so this chooser closes itself.
		if (game.getMarket().getPendingOffer() != null) {
			windowManager.close(this);
		}
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(uiContext, "MarketItemAttributesChooser").get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(uiContext.getSkin().getRegion("icon_market"));
	}
}
