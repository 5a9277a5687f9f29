package app.session;

import app.proto.BenefitTemplate;
import app.proto.Premium.Tier.PremiumState;
import app.proto.ServerMessage;

/**
 * The account's coin balances and premium time as this client last saw them. The server keeps
 * the real values; screens change these right after a purchase it confirmed.
 */
public class CoinWallet {

    private long coins;
    private long transferableCoins;
    private long premiumExpiry;
    private PremiumState premiumType = PremiumState.DEFAULT;

    /**
     * Takes the balances and premium time that a players list carries.
     */
    public void update(ServerMessage.PlayersResponse packet) {
        coins = packet.getCoins();
        transferableCoins = packet.getTransferableCoins();
        premiumExpiry = packet.getPremiumExpiry();
        premiumType = packet.getPremiumType();
    }

    /**
     * Takes the balances that a payments answer carries.
     */
    public void update(BenefitTemplate.PaymentsResponse response) {
        coins = response.getCoins();
        transferableCoins = response.getBonusCoins();
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getTransferableCoins() {
        return transferableCoins;
    }

    public void setTransferableCoins(long transferableCoins) {
        this.transferableCoins = transferableCoins;
    }

    /**
     * The reason names what the coins were added for.
     */
    public void addCoins(long amount, String reason) {
        coins += amount;
    }

    public void addTransferableCoins(long amount) {
        transferableCoins += amount;
    }

    /**
     * Takes the amount from the coins first and any rest from the transferable coins. The reason
     * names what was bought.
     */
    public void spendCoins(long amount, String reason) {
        long fromCoins = Math.min(amount, coins);
        coins -= fromCoins;
        transferableCoins -= amount - fromCoins;
    }

    /**
     * When premium ends, in seconds.
     */
    public long getPremiumExpiry() {
        return premiumExpiry;
    }

    public void setPremiumExpiry(long premiumExpiry) {
        this.premiumExpiry = premiumExpiry;
    }

    public PremiumState getPremiumType() {
        return premiumType;
    }

    public void setPremium(long premiumExpiry, PremiumState premiumType) {
        this.premiumExpiry = premiumExpiry;
        this.premiumType = premiumType;
    }
}
