/*
 * Builds the form for a new market offer, either for an item stack or, when item is null, for shop
 * coins, and submits it after a confirmation. Every edit of the amount, price, coin type, tax-fee
 * coin type or cross-server box runs refreshPrices, which redraws the price line and the two tax
 * fees. onUpdate keeps the player's gold and coin balances current. Confirming opens a dialog
 * whose action runs the subclass checks validate and isWithinLimits, then sends an OfferRequest,
 * records it as the pending offer and closes the window.
 */
package app.screen;

import app.widgets.ActorWrapper;
import app.widgets.CountLabel;

import app.data.ItemDefs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages.Offer.OfferSideKind;
import app.proto.MarketMessages.OfferRequest;

import app.client.ActorTint;
import app.client.ItemStackRules;

import app.panel.BasePanel;
import app.context.GameContext;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.model.Notification;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.input.TextFieldFactory;
import app.input.TextInput;

/**
 * Base class for market offer windows.
 * Contains the full form layout and confirmation logic with differences
 * controlled by abstract methods.
 */
public abstract class MarketOfferWindow extends BasePanel {
	/**
	 * The item being offered, or null for an offer of shop coins. The null case switches the left
	 * section, what the amount means in submitOffer and the coin-type rule in validateAndSubmit.
	 */
	protected final ItemStack item;
	private SelectBox<String> coinTypeBox;
	private TextInput pricePerUnitField;
	private Image goldIcon;
	private Label priceLabel;
	private TextInput amountField;
	private CenteredCheckBox crossServerCheckBox;
	private SelectBox<String> taxFeeCoinTypeBox;
	private CountLabel goldTaxFeeLabel;
	private CountLabel shopCoinsTaxFeeLabel;
	private CountLabel playerGoldLabel;
	private Label playerShopCoinsLabel;
	private AppDialog confirmDialog;
	/**
	 * The transferable coin count last written to playerShopCoinsLabel. It starts at 0, and
	 * because lastTotalCoins starts at -1, the first onUpdate rebuilds the text for any
	 * non-negative total.
	 */
	private long lastShopCoins;
	/**
	 * Total coin count last written to playerShopCoinsLabel; -1 until the first rebuild.
	 */
	private long lastTotalCoins = -1;
	final app.assets.Assets ui = assets;

	MarketOfferWindow(GameContext context, ItemStack item) {
		super(context);
		this.item = item;
	}

	protected abstract Label createHeaderLabel();

	protected abstract OfferSideKind getListingType();

	/**
	 * Called by validateAndSubmit only after validate returns true. Both must hold for the offer
	 * to be sent.
	 */
	protected abstract boolean isWithinLimits(int pricePerUnit, int amount, boolean isGold);

	/**
	 * The first subclass check. A false result leaves the window open and sends nothing.
	 */
	protected abstract boolean validate(int pricePerUnit, int amount, boolean isGold, boolean taxFeeGold, boolean crossServer);

	@Override
	protected void onHide() {
		if (confirmDialog != null)
			confirmDialog.hide();
	}

	@Override
	protected Actor createContent() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		var skin = ui.getSkin();

		amountField = TextFieldFactory.createNumberField(1L, ui);
		amountField.setName("amountTextField");
		// Five digits cap the amount at 99999.
		amountField.setMaxLength(5);

		coinTypeBox = new SelectBox<>(skin);
		coinTypeBox.setName("coinTypeSelectBox");
		// Index 0 is gold and index 1 is shop coins. isGoldSelected and isTaxFeeGold depend on
		// this order.
		coinTypeBox.setItems(createCoinTypeItems());

		pricePerUnitField = TextFieldFactory.createNumberField(1L, ui);
		pricePerUnitField.setName("pricePerUnitTextField");
		// Ten digits allow text above the int range, and getPricePerUnit then falls back to 1.
		pricePerUnitField.setMaxLength(10);

		crossServerCheckBox = new CenteredCheckBox(strings.get("crossServer"), skin);
		crossServerCheckBox.setName("crossServerCheckBox");

		taxFeeCoinTypeBox = new SelectBox<>(skin);
		taxFeeCoinTypeBox.setName("taxFeeCoinTypeSelectBox");
		taxFeeCoinTypeBox.setItems(createCoinTypeItems());

		var taxFeeLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("shopCoinsTax"), skin, "small")));

		playerGoldLabel = new CountLabel(skin, "small");
		playerGoldLabel.setName("playerGoldLabel");

		playerShopCoinsLabel = new Label("0", skin, "small");
		playerShopCoinsLabel.setName("playerShopCoinsLabel");

		var confirmButton = ButtonFactory.makeBigButton(strings.get("confirm"), skin);
		confirmButton.setName("confirmOfferButton");

		var confirmationWarning = ActorTint.tintWine(ActorWrapper.wrap(new Label(strings.get("taxesApply"), skin, "small")));

		var left = new Table();
		left.add(createHeaderLabel()).row();
		left.add(item == null ? createShopCoinsSection() : createItemSection()).row();

		var center = new Table();
		center.add(new Label(strings.get("amount"), skin, "small")).row();
		center.add(amountField).prefWidth(302).row();
		center.add(createPriceSection()).padTop(4).row();
		center.add(crossServerCheckBox).padTop(4).row();
		center.add(confirmationWarning).prefWidth(302).padTop(4).row();

		var rightTop = createRow(
				"yourGold",
				createGoldIcon(),
				playerGoldLabel
		);
		var rightBottom = createRow(
				"yourCoins",
				createShopCoinsIcon(),
				playerShopCoinsLabel
		);

		var right = new Table();
		right.add(new Label(strings.get("taxFeeCoinType"), skin, "small")).row();
		right.add(taxFeeCoinTypeBox).prefWidth(302).row();
		right.add(createTaxSection()).padTop(4).growX().row();
		right.add(taxFeeLabel).prefWidth(302).padTop(4).row();
		right.add(rightTop).growX().row();
		right.add(rightBottom).growX().row();

		var t = new Table();
		t.add(left).colspan(3).row();
		t.add(center).top();
		t.add(new Separator(skin)).pad(10).growY();
		t.add(right).top().row();
		t.add(confirmButton).padTop(4).colspan(3).row();

		// One listener is shared by all five inputs, so any edit recomputes the price line and
		// both fees.
		var updateListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				refreshPrices();
			}
		};

		amountField.addListener(updateListener);
		pricePerUnitField.addListener(updateListener);
		coinTypeBox.addListener(updateListener);
		taxFeeCoinTypeBox.addListener(updateListener);
		crossServerCheckBox.addListener(updateListener);

		confirmButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				onConfirm();
			}
		});

		// Runs after createPriceSection and createTaxSection have assigned priceLabel, goldIcon
		// and both fee labels, which refreshPrices writes to.
		refreshPrices();
		return t;
	}

	/**
	 * Lays out a localized label on the left, a growing spacer, and then the icon and value on the
	 * right.
	 */
	private Actor createRow(String labelKey, Image image, Label label) {
		var w = new LocalizedStrings(ui, "NewMarketOffer");
		var s = ui.getSkin();
		var hg = new ChainedHorizontalGroup()
				.withSpacing(2)
				.addChild(image)
				.addChild(label);
		var ret = new Table();
		ret.add(new Label(w.get(labelKey), s, "small"));
		ret.add().growX();
		ret.add(hg);
		return ret;
	}

	private Array<String> createCoinTypeItems() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		var ret = new Array<String>();
		ret.add(strings.get("gold"));
		ret.add(strings.get("shopCoins"));
		return ret;
	}

	/**
	 * Also assigns the two fee labels that refreshPrices reads, so it has to run before the first
	 * refresh.
	 */
	private Actor createTaxSection() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		var s = ui.getSkin();

		goldTaxFeeLabel = new CountLabel(s, "small");
		goldTaxFeeLabel.setName("goldTaxFeeLabel");
		shopCoinsTaxFeeLabel = new CountLabel(s, "small");
		shopCoinsTaxFeeLabel.setName("shopCoinsTaxFeeLabel");

		var goldHg = new ChainedHorizontalGroup()
				.withSpacing(2)
				.addChild(createGoldIcon())
				.addChild(goldTaxFeeLabel);

		var shopCoinsHg = new ChainedHorizontalGroup()
				.withSpacing(2)
				.addChild(createShopCoinsIcon())
				.addChild(shopCoinsTaxFeeLabel);

		var label = ActorTint.tintWine(new Label(strings.get("taxFee"), s, "small"));
		var ret = new Table();
		ret.add(label);
		ret.add().growX();
		ret.add(goldHg).padRight(4);
		ret.add(shopCoinsHg);
		return ret;
	}

	private Image createGoldIcon() {
		return new Image(ui.getSkin().getRegion("icon_gold"));
	}

	/**
	 * Shows the offered stack with its count above the in-bank note.
	 */
	private Actor createItemSection() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		var skin = ui.getSkin();
		var itemInBankLabel = ActorWrapper.wrap(new Label(strings.get("itemInBank"), skin, "small"));
		ActorTint.tintIvory(itemInBankLabel);
		var opt = new ItemWidgetOptions();
		opt.setShowCount(true).setShowCount(true).setShowCount(true);
		var itemStack = ItemStackFactory.createItemStack(item, preferences, ui, context, opt);
		var table = new Table();
		table.setName("itemTable");
		table.add(itemStack).row();
		table.add(itemInBankLabel).prefWidth(604).row();
		return table;
	}

	/**
	 * Creates goldIcon and priceLabel. updateGoldIcon later swaps the icon to match the chosen
	 * coin type.
	 */
	private Actor createPriceSection() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		var s = ui.getSkin();

		goldIcon = new Image(s.getRegion("icon_gold"));
		priceLabel = new Label("", s, "small");
		priceLabel.setName("priceLabel");
		var priceRow = new ChainedHorizontalGroup()
				.withSpacing(2)
				.addChild(goldIcon)
				.addChild(priceLabel);

		var table = new Table();
		table.add(new Label(strings.get("coinType"), s, "small"));
		table.add(new Label(strings.get("pricePerUnit"), s, "small")).row();
		table.add(coinTypeBox).width(149).padRight(2);
		table.add(pricePerUnitField).prefWidth(149).row();
		table.add(priceRow).colspan(2).row();
		return table;
	}

	private Actor createShopCoinsSection() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		var s = ui.getSkin();
		var transferableCoinsLabel = ActorWrapper.wrap(new Label(strings.get("transferableCoins"), s, "small"));
		ActorTint.tintIvory(transferableCoinsLabel);
		var table = new Table();
		table.setName("shopCoinsTable");
		table.add(new Image(s.getRegion("icon_kakele_coins"))).row();
		table.add(transferableCoinsLabel).prefWidth(604).row();
		return table;
	}

	private Image createShopCoinsIcon() {
		return new Image(ui.getSkin().getRegion("icon_kakele_coins"));
	}

	/**
	 * While an offer is pending, an error notification appears instead of the confirmation dialog.
	 */
	private void onConfirm() {
		// Only one offer may be pending at a time.
		if (game.getMarket().getPendingOffer() == null) {
			showConfirmDialog();
		} else {
			var strings = new LocalizedStrings(ui, "Status");
			game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
		}
	}

	private boolean isGoldSelected() {
		return (coinTypeBox.getSelectedIndex() == 0);
	}

	private boolean isTaxFeeGold() {
		return (taxFeeCoinTypeBox.getSelectedIndex() == 0);
	}

	/**
	 * Parses the price field. Text that is empty, non-numeric or outside the int range leaves the
	 * value at 1, and values below 1 are raised to 1: "0" gives 1 and "250" gives 250.
	 */
	private int getPricePerUnit() {
		var ret = 1;
		try {
			ret = Integer.parseInt(pricePerUnitField.getText());
			ret = Math.max(1, ret);
		} catch (NumberFormatException ex) {
			// Leave at default.
		}
		return ret;
	}

	/**
	 * Follows the same rules as getPricePerUnit: "" or "abc" gives 1, "-3" gives 1 and "12" gives
	 * 12.
	 */
	private int getAmount() {
		var ret = 1;
		try {
			ret = Integer.parseInt(amountField.getText());
			ret = Math.max(1, ret);
		} catch (NumberFormatException ex) {
			// Leave at default.
		}
		return ret;
	}

	/**
	 * Returns null for shop-coin offers, and the tax fee rules in refreshPrices receive that null
	 * as it is.
	 */
	protected ItemDefs.ItemRecord getItemDefinition() {
		return item == null ? null : context.getData().definitions().getItems().get(item.getItemId());
	}

	/**
	 * The tax flag is the inverse of the tax-fee box, so index 0 (gold) sends false. For an item,
	 * a copy of the stack is built with its count replaced by the entered amount. The price goes
	 * to either the gold field or the shop-coin field, depending on the coin type box.
	 */
	private void submitOffer() {
		var taxFeeWithShopCoins = !isTaxFeeGold();
		var pricePerUnitBuilder = OfferRequest.Offer.newBuilder()
				.setTaxFeeInShopCoins(taxFeeWithShopCoins)
				.setKind(getListingType())
				.setCrossServer(crossServerCheckBox.isChecked());
		// Without an item the offer trades shop coins.
		if (item == null) {
			pricePerUnitBuilder.setShopCoinsAmount(getAmount());
		} else {
			var itemProto = item.toBuilder().setCount(getAmount());
			pricePerUnitBuilder.setItem(itemProto);
		}
		if (isGoldSelected()) {
			pricePerUnitBuilder.setGoldPrice(getPricePerUnit());
		} else {
			pricePerUnitBuilder.setShopCoinsPrice(getPricePerUnit());
		}
		var offerAction = OfferRequest.newBuilder()
				.setPlayerId(game.getPlayer().getId())
				.setOffer(pricePerUnitBuilder);
		var message = ClientMessage.ActionMessage.newBuilder()
				.setOfferRequest(offerAction)
				.build();
		connection.send(message);
		// The pending offer is built from the same builder as the sent message. While it is set,
		// onConfirm refuses further offers.
		game.getMarket().setPendingOffer(pricePerUnitBuilder.build());
	}

	/**
	 * A shop-coin offer priced in shop coins is rejected before the subclass checks run. Otherwise
	 * validate runs first and isWithinLimits runs only if it passes, and the window closes only
	 * after submitOffer.
	 */
	private void validateAndSubmit() {
		var pricePerUnit = getPricePerUnit();
		var amount = getAmount();
		var isGold = isGoldSelected();
		var taxFeeGold = isTaxFeeGold();
		var crossServerFlag = crossServerCheckBox.isChecked();
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		if (!isGold && item == null) {
			game.showNotification(new Notification(strings.get("invalidCoinType"), Notification.NotificationType.ERROR));
		} else if (validate(
				pricePerUnit,
				amount,
				isGold,
				taxFeeGold,
				crossServerFlag
		) &&
				isWithinLimits(pricePerUnit, amount, isGold)) {
			submitOffer();
			windows.close(this);
		}
	}

	private void showConfirmDialog() {
		var e = new LocalizedStrings(ui, "NewMarketOffer").get("areYouSure");
		// replaceConfirmText receives the previous dialog, and its result is kept for onHide.
		// validateAndSubmit is handed to the dialog as its confirm action.
		confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, ui, e, this::validateAndSubmit);
	}

	private void refreshPrices() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		// Uses the clamped values, so an empty field shows prices for an amount or price of 1.
		var amount = getAmount();
		var pricePerUnit = getPricePerUnit();
		var pricePerUnitLong = (long) pricePerUnit;
		// Computed as a long because amount times price can pass the int range, for example 99999
		// × 2000000 = 199998000000.
		var totalPrice = pricePerUnitLong * amount;
		var crossServerFlag = crossServerCheckBox.isChecked();
		// The gold fee and shop-coin fee calls take their arguments in different orders, so check
		// each signature when editing them.
		var goldFee = ItemStackRules.goldTaxFee(pricePerUnit, amount, getItemDefinition(), isGoldSelected(), isTaxFeeGold());
		var shopCoinsFee = ItemStackRules.shopCoinsTaxFee(
				pricePerUnit, amount, isGoldSelected(),
				isTaxFeeGold(), getItemDefinition(), crossServerFlag
		);
		var text = Formatter.format(
				strings.get("price"),
				Formatter.formatNumber(amount),
				Formatter.formatNumber(pricePerUnitLong),
				Formatter.formatNumber(totalPrice)
		);
		priceLabel.setText(text);
		// Very large totals use a smaller font so they fit.
		var fontStyle = totalPrice >= 100000000000L ? "tiny" : "small";
		priceLabel.setStyle(ui.getSkin().get(fontStyle, Label.LabelStyle.class));
		goldTaxFeeLabel.setCount(goldFee);
		shopCoinsTaxFeeLabel.setCount(shopCoinsFee);
		updateGoldIcon();
	}

	@Override
	protected void onUpdate() {
		// The gold label is updated on every call. The coin label is only rebuilt when the
		// transferable or total count differs from the last written values.
		var gold = game.getGold();
		playerGoldLabel.setCount(gold);
		var wallet = game.getWallet();
		var goldCoins = wallet.getTransferableCoins();
		var shopCoins = wallet.getTotalCoins();
		// Rebuild the text only when the coin amount changed.
		var changed = (goldCoins != lastShopCoins || shopCoins != lastTotalCoins);
		if (changed) {
			lastShopCoins = goldCoins;
			lastTotalCoins = shopCoins;
			var strings = new LocalizedStrings(ui, "NewMarketOffer");
			var text = Formatter.format(strings.get("playerShopCoins"), Formatter.formatNumber(goldCoins), Formatter.formatNumber(shopCoins));
			playerShopCoinsLabel.setText(text);
		}
	}

	/**
	 * Keeps the price row icon in step with the coin type box, and runs at the end of every
	 * refreshPrices.
	 */
	private void updateGoldIcon() {
		var s = isGoldSelected() ? "icon_gold" : "icon_kakele_coins";
		var skin = ui.getSkin();
		goldIcon.setDrawable(new TextureRegionDrawable(skin.getRegion(s)));
	}

	@Override
	protected String getTitle() {
		var strings = new LocalizedStrings(ui, "NewMarketOffer");
		return strings.get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(
				ui.getSkin()
						.getRegion("icon_market")
		);
	}
}
