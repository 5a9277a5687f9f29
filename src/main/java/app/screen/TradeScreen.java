/*
 * Abstract base for trade panels that holds a trade model for subclasses and builds their shared
 * widgets. These are the title and icon, gold and coin icons, a panel pairing currency totals with
 * a grid of item slots, and a localized label naming who offered the items. createTradePanel gives
 * the panel the caller's name, so subclasses can build one panel per set of stacks and tell them
 * apart.
 */
package app.screen;

import app.util.Formatter;

import app.battle.NumberedText;

import app.proto.ItemProto;

import app.ui3.ChainedHorizontalGroup;

import app.core.ItemStackFactory;

import app.core.ItemWidgetOptions;

import app.context.GameContext;

import app.panel.BasePanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.util.LocalizedStrings;

public abstract class TradeScreen extends BasePanel {

	/**
	 * Supplied by the subclass constructor and kept for subclass use.
	 */
	protected final NumberedText tradeModel;

	TradeScreen(GameContext context, NumberedText tradeModel) {
		super(context);
		this.tradeModel = tradeModel;
	}

	@Override
	protected String getTitle() {
		var fields = new LocalizedStrings(assets, "Trade");
		return fields.get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_trade"));
	}

	Image createGoldIcon() {
		return new Image(assets.getSkin().getRegion("icon_gold"));
	}

	Image createCoinsIcon() {
		return new Image(assets.getSkin().getRegion("icon_kakele_coins"));
	}

	/**
	 * Returns a horizontal group with the currency totals on the left and the item grid on the
	 * right. name becomes the group's actor name.
	 */
	Actor createTradePanel(Iterable<ItemProto.ItemStack>
		stacks, long gold, long coins, String name) {

		var skin = assets.getSkin();

		var valueStr = Formatter.formatNumber(gold);
		var goldValue = new Label(valueStr, skin);
		goldValue.setName("goldLabel");

		var coinValue = Formatter.formatNumber(coins);
		var coinsLabel = new Label(coinValue, skin);
		coinsLabel.setName("shopCoinsLabel");

		// A single row with the gold icon and amount followed by the coins icon and amount.
		var curr = new Table();
		curr.defaults().padRight(4);

		curr.add(createGoldIcon());
		curr.add(goldValue);

		curr.add(createCoinsIcon());
		curr.add(coinsLabel).row();

		var items = new Table();
		items.setName("itemsTable");

		for (var stack : stacks) {
			var options = new ItemWidgetOptions()
				.setShowBadge(true).setShowCount(true).setShowBadge(true);

			var slot = ItemStackFactory.createItemStack(stack,
				preferences, assets, context, options);

			items.add(slot);
			// The table holds only item slots, so its cell count equals the number of slots added.
			// A new row therefore starts after every 8th item.
			if (items.getCells().size % 8 == 0) items.row();
		}

		var root = new ChainedHorizontalGroup()
			.addChild(curr).addChild(items);

		root.setName(name);
		return root;
	}

	Label createOfferedLabel(String initiator) {
		var fields = new LocalizedStrings(assets, "Trade");
		var template = fields.get("offeredItems");
		// The initiator's name is inserted into the localized "offeredItems" template.
		var text = Formatter.format(template, initiator);

		return new Label(text, assets.getSkin(), "small");
	}
}
