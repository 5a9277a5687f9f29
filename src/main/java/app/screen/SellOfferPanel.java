/*
 * Market window for creating or editing a sell offer. A null item marks a new offer, for which
 * affordability of the amount is checked through BuyCoinsAction's transfer check. An offer with an
 * item instead needs enough items in that stack. validate then requires the gold fee to fit the
 * balance and the coin fee, plus the amount for new offers, to be affordable. isWithinLimits
 * describes the trade as two reward builders and asks LowValueTransactionDetector whether it is
 * low-value. Hiding the window also hides BuyCoinsAction's dialog.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.battle.LowValueTransactionDetector;
import app.battle.RewardBuilder;
import app.client.ItemStackRules;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.context.GameContext;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages;
import app.util.Formatter;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

public class SellOfferPanel extends MarketOfferWindow {
	private final BuyCoinsAction sellTable;
	private final GameContext gameData = context;

	SellOfferPanel(final GameContext context, final ItemStack item) {
		super(context, item);
		// A method reference, so the dialog reads this window's stage when it opens rather than
		// when this object is built.
		sellTable = new BuyCoinsAction(assets, this::getDialogStage, game, context.getAdManager());
	}

	private boolean isNewOffer() {
		return item == null;
	}

	private Stage getDialogStage() {
		return stage;
	}

	@Override
	protected boolean validate(final int price, final int amount, final boolean na,
			final boolean na2, final boolean lowValueWarning) {
		final LocalizedStrings strings = new LocalizedStrings(assets, "NewSellMarketOffer");
		if (isNewOffer()) {
			// For new offers the failure path shows no notification of its own here.
			if (!sellTable.canAffordWithTransfer(amount)) {
				return false;
			}
		} else if (item.getCount() < amount) {
			final String message = Formatter.format(strings.get("notEnoughItems"), item.getCount());
			game.showNotification(new Notification(message, NotificationType.ERROR));
			return false;
		}

		final long cost = ItemStackRules.goldTaxFee(price, amount, getItemDefinition(), na, na2);
		final long total = ItemStackRules.shopCoinsTaxFee(price, amount, na, na2, getItemDefinition(), lowValueWarning);
		// The gold fee may equal the balance but not exceed it.
		if (cost > game.getGold()) {
			game.showNotification(new Notification(strings.get("notEnoughGold"), NotificationType.ERROR));
			return false;
		}

		// New offers add the amount to the coin fee: a fee of 10 with an amount of 100 requires
		// 110 coins.
		final long commission = total + (isNewOffer() ? amount : 0);
		return sellTable.canAffordCoins(commission);
	}

	@Override
	protected Label createHeaderLabel() {
		final LocalizedStrings strings = new LocalizedStrings(assets, "NewSellMarketOffer");
		final Skin skin = assets.getSkin();
		final Label label = new Label(strings.get("offer"), skin, "small");
		return label;
	}

	@Override
	protected MarketMessages.Offer.OfferSideKind getListingType() {
		return MarketMessages.Offer.OfferSideKind.SELL;
	}

	@Override
	protected boolean isWithinLimits(int price, int amount, boolean sea) {
		// The long cast keeps price times amount from overflowing int. The total goes to the coin
		// side when sea is true and to the gold side otherwise.
		final long allKakeleCoins = sea ? (long) price * amount : 0;
		final long allGold = sea ? 0 : (long) price * amount;
		final Array<ItemStack> items = item == null
				? Array.with()
				: Array.with(item.toBuilder().setCount(amount).build());
		// With no item the amount itself is attached as gold; with an item, nothing is attached as
		// gold.
		final int attachedGold = item == null ? amount : 0;

		final LowValueTransactionDetector detector = new LowValueTransactionDetector(assets, game, gameData);
		return detector.isLowValueTransaction(
				new RewardBuilder().setGold(attachedGold).addItems(items),
				new RewardBuilder().setGold(allKakeleCoins).setLevel(allGold));
	}

	@Override
	protected void onHide() {
		super.onHide();
		// Also hides BuyCoinsAction's dialog so that it does not outlive this window.
		sellTable.hideDialog();
	}
}
