package app.client;

import app.data.ItemDefs.ItemRecord;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages.CurrencyStack;

/**
 * Market rules for item stacks: which stacks count as the same goods, how many offers a player
 * may hold, and the tax on a new offer.
 * <p>
 * The tax is 2% of the offer's worth in gold, where a shop coin is worth 50,000 gold and an item
 * is worth at least its base value. It is paid in gold or in shop coins, as the player chooses,
 * and an offer to every server pays the same amount once more in shop coins.
 */
public class ItemStackRules {

    private static final long GOLD_PER_SHOP_COIN = 50_000L;
    private static final int TAX_PERCENT = 2;

    /**
     * Bound stacks cannot be traded on the market.
     */
    public static boolean isEligible(ItemStack item) {
        return !item.getAttributes().getBound();
    }

    public static boolean isSimilar(ItemStack first, ItemStack second) {
        return first.getItemId() == second.getItemId() && first.getAttributes().equals(second.getAttributes());
    }

    /**
     * The count summed over the stacks that are similar to the item.
     */
    public static int countIn(ItemStack item, Iterable<ItemStack> stacks) {
        int count = 0;
        for (ItemStack stack : stacks) {
            if (isSimilar(item, stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * The count that the offer was placed with. The offer's amount is what is left of it.
     */
    public static int totalCount(CurrencyStack offer) {
        return offer.getItem().getCount();
    }

    /**
     * Ten offers, and one more for every ten levels.
     */
    public static int getOfferLimit(int level) {
        return 10 + level / 10;
    }

    private static long taxInGold(int pricePerUnit, int amount, ItemRecord item, boolean priceInGold) {
        long price = (long) pricePerUnit * amount;
        long worth = priceInGold ? price : price * GOLD_PER_SHOP_COIN;
        if (item != null) {
            worth = Math.max(worth, (long) item.getBaseValue() * amount);
        }
        // Rounded up, so every offer of some worth pays at least 1.
        return (worth * TAX_PERCENT + 99) / 100;
    }

    private static long toShopCoins(long gold) {
        return (gold + GOLD_PER_SHOP_COIN - 1) / GOLD_PER_SHOP_COIN;
    }

    /**
     * The tax paid in gold: all of it when the tax is paid in gold, else nothing.
     *
     * @param item null for an offer of shop coins
     */
    public static long goldTaxFee(int pricePerUnit, int amount, ItemRecord item, boolean priceInGold,
                                  boolean taxInGold) {
        return taxInGold ? taxInGold(pricePerUnit, amount, item, priceInGold) : 0;
    }

    /**
     * The tax paid in shop coins: all of it when the tax is not paid in gold, plus once more for
     * an offer to every server.
     *
     * @param item null for an offer of shop coins
     */
    public static long shopCoinsTaxFee(int pricePerUnit, int amount, boolean priceInGold, boolean taxInGold,
                                       ItemRecord item, boolean crossServer) {
        long tax = toShopCoins(taxInGold(pricePerUnit, amount, item, priceInGold));
        return (taxInGold ? 0 : tax) + (crossServer ? tax : 0);
    }
}
