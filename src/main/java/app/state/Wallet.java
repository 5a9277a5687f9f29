package app.state;

import app.proto.BenefitTemplate;

/**
 * The player's coins: shop coins and transferable coins, which make up its total coins.
 */
public class Wallet {
    private long shopCoins;
    private long transferableCoins;
    private long benefits;
    private BenefitTemplate.CoinBundle coinInfo = BenefitTemplate.CoinBundle.getDefaultInstance();

    public Wallet(long balance, long limit) {
        shopCoins = balance;
        transferableCoins = limit;
    }

    public long getShopCoins() {
        return shopCoins;
    }

    public long getTransferableCoins() {
        return transferableCoins;
    }

    /**
     * The shop coins and the transferable coins together.
     */
    public long getTotalCoins() {
        return shopCoins + transferableCoins;
    }

    public long getBenefits() {
        return benefits;
    }

    /**
     * The coins still to mature, each with the time it does.
     */
    public BenefitTemplate.CoinBundle getCoinInfo() {
        return coinInfo;
    }

    /**
     * Takes the coins off for a purchase; the reason names what they paid for.
     */
    public void spendCoins(long amount, String reason) {
        shopCoins -= amount;
    }
}
