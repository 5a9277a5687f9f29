/*
 * Builds the market window for placing a buy offer and decides whether the entered order may go
 * ahead. validate works out the gold and coin totals the order would cost. It rejects the order
 * with a notification if gold falls short, and leaves both coin checks to the shared
 * BuyCoinsAction. isWithinLimits describes the trade as a pay side and a receive side and returns
 * the low-value detector's verdict. onHide also closes any dialog that the coin validator opened.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import app.proto.ItemProto;
import app.proto.MarketMessages;

import app.client.ItemStackRules;

import app.util.LocalizedStrings;

import app.context.GameContext;

import app.battle.BuyCoinsAction;
import app.battle.LowValueTransactionDetector;
import app.battle.RewardBuilder;

import app.model.Notification;

public class BuyOfferPanel extends MarketOfferWindow {

    private final BuyCoinsAction orderValidator;

    BuyOfferPanel(GameContext ctx, ItemProto.ItemStack item) {
        super(ctx, item);
        // The supplier reads the stage field each time it is called, so the validator gets
        // whatever stage the window holds at that moment rather than its value during
        // construction.
        orderValidator = new BuyCoinsAction(ui, () -> getStage(), game, ctx.getAdManager());
    }

    private Stage getStage() { return stage; }

    @Override
    protected boolean validate(int unitPrice, int quantity, boolean goldCoins, boolean coins, boolean useCoins) {
        LocalizedStrings str = new LocalizedStrings(ui, "NewBuyMarketOffer");

        long tax       = ItemStackRules.goldTaxFee(unitPrice, quantity, getItemDefinition(), goldCoins, coins);
        long totalTax  = ItemStackRules.shopCoinsTaxFee(unitPrice, quantity, goldCoins, coins, getItemDefinition(), useCoins);
        // The cast to long comes before the multiplication, so 50,000 × 100,000 = 5,000,000,000
        // does not overflow int.
        long buyGold   = quantity * (long)unitPrice;
        // The price is paid in gold when goldCoins is set, otherwise in coins.
        long buyCoins  = goldCoins ? 0 : buyGold;
        // Tax is always charged in gold, and the price is added only for gold orders. With
        // unitPrice 10, quantity 3 and a gold tax of 2, a gold order gives buyGold 30, buyCoins 0
        // and payGold 32.
        long payGold   = tax + (goldCoins ? buyGold : 0);
        long payCoins  = totalTax + buyCoins;
        long curGold   = game.getGold();
        // Only gold is checked here; the coin side is checked by orderValidator below.
        if (payGold > curGold) {
            Notification notification = new Notification(str.get("notEnoughGold"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return false;
        }
        // Both checks must pass, and canAffordCoins is not called when the transfer check already
        // fails.
        return orderValidator.canAffordWithTransfer(buyCoins)
            && orderValidator.canAffordCoins(payCoins);
    }

    @Override
    protected Label createHeaderLabel() {
        LocalizedStrings strings = new LocalizedStrings(ui, "NewBuyMarketOffer");
        return new Label(strings.get("offer"), ui.getSkin(), "small");
    }

    @Override protected MarketMessages.Offer.OfferSideKind getListingType() {
        return MarketMessages.Offer.OfferSideKind.BUY;
    }

    @Override protected boolean isWithinLimits(int unitPrice, int quantity, boolean goldCoins) {
        // The result is whatever the low-value detector reports for this pay/receive pair.
        long gross            = quantity*(long)unitPrice;
        long totalGoldCoins   = goldCoins ? gross : 0;
        long totalCoins       = goldCoins ? 0 : gross;

        // Holds quantity only when no item is attached, otherwise 0.
        int spaceForOneItem   = item == null ? quantity : 0;

        RewardBuilder pay = new RewardBuilder()
            .setLevel(totalGoldCoins)
            .setGold(totalCoins);
        // With no item the receive list is empty; otherwise it holds one copy of the item with its
        // count replaced by quantity.
        Array<ItemProto.ItemStack> items = item == null ?
            Array.<ItemProto.ItemStack>with() :
            Array.with(item.toBuilder().setCount(quantity).build());
        RewardBuilder receive = new RewardBuilder()
            .setGold(spaceForOneItem)
            .addItems(items);

        LowValueTransactionDetector lowValueDetector = new LowValueTransactionDetector(ui, game, context);
        return lowValueDetector.isLowValueTransaction(pay, receive);
    }

    @Override protected void onHide() {
        super.onHide();
        // Runs after the base hide so the validator's dialog does not stay open over the closed
        // window.
        orderValidator.hideDialog();
    }
}
