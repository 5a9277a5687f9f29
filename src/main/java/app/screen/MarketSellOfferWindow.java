/*
 * Accept dialog for a market offer priced in shop coins and/or gold. It scales each price by the
 * chosen amount using long arithmetic. isAmountValid rejects amounts the player cannot pay, with a
 * gold notice shown here and coin handling left to BuyCoinsAction. hasEnoughCoins builds two
 * reward sets for the amount and returns LowValueTransactionDetector's verdict on them. The
 * balance shown is shop coins when the offer has a coin price, and gold otherwise.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.battle.LowValueTransactionDetector;
import app.battle.RewardBuilder;
import app.ui.CoinDisplayFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import app.proto.ItemProto;
import app.proto.MarketMessages;

import app.util.LocalizedStrings;

import app.model.Notification;

import app.context.GameContext;

public class MarketSellOfferWindow extends AcceptOfferDialog {
    private final BuyCoinsAction offerValidator;
    private final app.assets.Assets resources = assets;

    MarketSellOfferWindow(GameContext gameContext, MarketMessages.CurrencyStack currencyStack) {
        super(gameContext, currencyStack);
        offerValidator = new BuyCoinsAction(resources, this::getStage, game, gameContext.getAdManager());
    }

    @Override
    protected boolean isAmountValid(int amount) {
        // Casting to long keeps the product from overflowing int. For example, a price of 100000
        // times an amount of 50000 is 5000000000, which is past the int range.
        if (offer.hasCoinPrice() && !offerValidator.canAffordWithTransfer(offer.getCoinPrice() * (long) amount)) return false;
        if (offer.hasGoldPrice() && game.getGold() < offer.getGoldPrice() * (long) amount) {
            LocalizedStrings strs = new LocalizedStrings(resources, "AcceptSellMarketOffer");
            game.showNotification(new Notification(strs.get("notEnoughGold"),
                    Notification.NotificationType.ERROR));
            return false;
        }
        return true;
    }

    @Override
    protected Label createHeaderLabel() {
        LocalizedStrings strs = new LocalizedStrings(resources, "AcceptSellMarketOffer");
        return new Label(strs.get("offer"), resources.getSkin(),
                "small");
    }

    @Override
    protected Actor createResourceValue() {
        var balance = getBalance();
        var coinType = offer.hasCoinPrice() ? CoinDisplayFactory.CoinType.SHOP_COINS : CoinDisplayFactory.CoinType.GOLD;
        return CoinDisplayFactory.createCoinsActor(balance, resources, coinType);
    }

    @Override
    protected boolean hasEnoughCoins(int amount) {
        // The first builder takes the gold total through setLevel and the coin total through
        // setGold. The second takes the amount through setGold when the offer is a coin offer,
        // plus the offered item with its count set to the amount.
        long priceTotal = offer.getGoldPrice() * (long) amount;
        long coinsTotal = offer.getCoinPrice() * (long) amount;
        int itemsTotal = offer.getCoinOffer() ? amount : 0;
        Array<ItemProto.ItemStack> allItems = offer.hasItem() ?
                Array.with(withQuantity(offer.getItem(), amount)) : Array.with();
        return new LowValueTransactionDetector(resources, game, context).isLowValueTransaction(
                new RewardBuilder().setLevel(priceTotal).setGold(coinsTotal),
                new RewardBuilder().setGold(itemsTotal).addItems(allItems)
        );
    }

    @Override
    protected void onHide() {
        super.onHide();
        offerValidator.hideDialog();
    }

    private ItemProto.ItemStack withQuantity(ItemProto.ItemStack itemStack, int quantity) {
        return itemStack.toBuilder()
                .setCount(quantity)
                .build();
    }

    /**
     * Mirrors createResourceValue: shop coins when the offer has a coin price, gold otherwise.
     */
    private long getBalance() {
        if (offer.hasCoinPrice()) return game.getWallet().getShopCoins();
        return game.getGold();
    }

    private Stage getStage() {
        return stage;
    }
}
