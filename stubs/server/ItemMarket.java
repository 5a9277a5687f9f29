// Stands in for the game servers' item market: the players' offers to buy and sell items and shop coins,
// for gold or coins, what is left of each, and each character's market history, with the rules by
// which offers are placed, taken and cancelled, moving gold, the accounts' coins and bank items.
package server;

import app.client.ItemStackRules;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages;
import app.proto.MarketMessages.CurrencyStack;
import app.proto.MarketMessages.Offer.OfferSideKind;
import app.proto.MarketMessages.OfferQuery;
import app.proto.MarketMessages.OfferRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The offers and histories of the market. Callers hold its lock around each use.
 */
public class ItemMarket {

    /** How many latest offers of each side the market shows. */
    static final int LATEST = 10;

    private final Store store;
    private final Map<Long, Offer> offers = new LinkedHashMap<>();
    private final Map<Store.Character, List<MarketMessages.MarketEntry>> histories = new HashMap<>();
    private long nextId = 1;

    ItemMarket(Store store) {
        this.store = store;
    }

    /**
     * An offer as the market keeps it: what is left of it, and its owner. An offer of shop coins
     * has an item of no id whose count is the coins; an offer priced in coins holds and pays the
     * accounts' coins where one in gold does gold.
     */
    static class Offer {
        final long id;
        final Store.Character owner;
        final OfferSideKind kind;
        /** The item, with the count the offer was placed with. */
        final ItemStack item;
        /** The price of one, in gold or, priced in coins, in shop coins. */
        final long price;
        final boolean inCoins;
        final long createdAt = System.currentTimeMillis();
        int amount;

        Offer(long id, Store.Character owner, OfferSideKind kind, ItemStack item, long price, boolean inCoins) {
            this.id = id;
            this.owner = owner;
            this.kind = kind;
            this.item = item;
            this.price = price;
            this.inCoins = inCoins;
            this.amount = item.getCount();
        }

        boolean coinOffer() {
            return item.getItemId() == 0;
        }

        CurrencyStack stack() {
            CurrencyStack.Builder stack = CurrencyStack.newBuilder().setId(id).setKind(kind).setAmount(amount)
                    .setCreatedAt(createdAt).setCoinOffer(coinOffer());
            if (!coinOffer()) {
                stack.setItem(item);
            }
            return (inCoins ? stack.setCoinPrice(price) : stack.setGoldPrice(price)).build();
        }
    }

    /** The offers of the query's side for its item, the character's own marked. */
    OfferQuery.OfferResult find(Store.Character character, OfferRequest.Offer query) {
        OfferQuery.OfferResult.Builder result = OfferQuery.OfferResult.newBuilder()
                .setCode(OfferQuery.OfferResult.OfferResultCode.SUCCESSFUL);
        for (Offer offer : offers.values()) {
            if (offer.kind == query.getKind() && offer.item.getItemId() == query.getItemId()) {
                result.addEntries(entry(offer, character));
            }
        }
        return result.build();
    }

    private static MarketMessages.OfferEntry entry(Offer offer, Store.Character character) {
        return MarketMessages.OfferEntry.newBuilder().setOffer(offer.stack()).setOwnEntry(offer.owner == character).build();
    }

    /** The character's offers, the items on offer each side and the latest offers. */
    OfferQuery.PlayerMarketEntry playerEntry(Store.Character character) {
        OfferQuery.PlayerMarketEntry.Builder entry = OfferQuery.PlayerMarketEntry.newBuilder()
                .setCode(OfferQuery.OfferResult.OfferResultCode.SUCCESSFUL);
        List<Offer> all = new ArrayList<>(offers.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Offer offer = all.get(i);
            if (offer.owner == character) {
                entry.addEntries(offer.stack());
            }
            if (offer.kind == OfferSideKind.SELL) {
                entry.addSellItemIds(offer.item.getItemId());
                if (entry.getLatestSellingCount() < LATEST) {
                    entry.addLatestSelling(entry(offer, character));
                }
            } else {
                entry.addBuyItemIds(offer.item.getItemId());
                if (entry.getLatestBuyingCount() < LATEST) {
                    entry.addLatestBuying(entry(offer, character));
                }
            }
        }
        return entry.build();
    }

    List<MarketMessages.MarketEntry> history(Store.Character character) {
        return histories.computeIfAbsent(character, c -> new ArrayList<>());
    }

    /**
     * Places a buy offer, holding its price, or a sell offer, holding its items from the bank or
     * its shop coins from the account; the tax fee is paid in gold or in the account's coins. An
     * offer of shop coins is priced in gold.
     *
     * @return null when done, else the refusal's text
     */
    public String place(Store.Character character, Store.Account account, OfferRequest.Offer request) {
        boolean coinOffer = !request.hasItem();
        boolean inCoins = request.hasShopCoinsPrice();
        long amount = coinOffer ? request.getShopCoinsAmount() : request.getItem().getCount();
        long unit = inCoins ? request.getShopCoinsPrice() : request.getGoldPrice();
        if (coinOffer && inCoins || amount < 1 || amount > Integer.MAX_VALUE || unit < 1) {
            return "Not possible.";
        }
        int own = 0;
        for (Offer offer : offers.values()) {
            own += offer.owner == character ? 1 : 0;
        }
        if (own >= ItemStackRules.getOfferLimit(character.getLevel())) {
            return "You have too many offers.";
        }
        int price = (int) Math.min(Integer.MAX_VALUE, unit);
        app.data.ItemDefs.ItemRecord definition = coinOffer ? null : InventoryService.definition(request.getItem().getItemId());
        boolean taxInGold = !request.getTaxFeeInShopCoins();
        long goldFee = ItemStackRules.goldTaxFee(price, (int) amount, definition, !inCoins, taxInGold);
        long coinsFee = ItemStackRules.shopCoinsTaxFee(price, (int) amount, !inCoins, taxInGold, definition,
                request.getCrossServer());
        boolean buy = request.getKind() == OfferSideKind.BUY;
        long gold = goldFee + (buy && !inCoins ? price * amount : 0);
        long coins = coinsFee + (buy && inCoins ? price * amount : 0) + (!buy && coinOffer ? amount : 0);
        if (gold > character.getGold()) {
            return "Not enough gold.";
        }
        if (coins > 0 && (account == null || account.getCoins() < coins)) {
            return "Not enough coins.";
        }
        TreeMap<Integer, ItemStack> bank = character.getItems().bank;
        synchronized (character.getItems()) {
            if (!buy && !coinOffer && !take(bank, request.getItem(), (int) amount)) {
                return "Not enough items.";
            }
        }
        if (coins > 0) {
            store.spendCoins(account, coins);
        }
        character.setGold(character.getGold() - gold);
        ItemStack item = coinOffer ? ItemStack.newBuilder().setCount((int) amount).build() : request.getItem();
        Offer offer = new Offer(nextId++, character, request.getKind(), item, price, inCoins);
        offers.put(offer.id, offer);
        return null;
    }

    /**
     * Takes part or all of another player's offer: from a sell offer the items (or shop coins) go
     * to the buyer's bank (or account) for their price; into a buy offer they go from the seller to
     * the buyer, and the held price to the seller. A price in coins moves between the accounts.
     *
     * @return null when done, else the refusal's text
     */
    public String purchase(Store.Character character, OfferRequest.Purchase purchase, Map<Store.Character, Long> partners) {
        Offer offer = offers.get(purchase.getOfferId());
        int amount = purchase.getAmount();
        if (offer == null || offer.owner == character || amount < 1 || amount > offer.amount) {
            return "Not possible.";
        }
        long price = offer.price * amount;
        ItemStack items = offer.item.toBuilder().setCount(amount).build();
        Store.Account taker = store.accountOf(character);
        if (offer.kind == OfferSideKind.SELL) {
            if (offer.inCoins ? !store.spendCoins(taker, price) : price > character.getGold()) {
                return offer.inCoins ? "Not enough coins." : "Not enough gold.";
            }
            pay(character, -price, offer.inCoins);
            pay(offer.owner, price, offer.inCoins);
            give(character, items);
        } else {
            synchronized (character.getItems()) {
                if (offer.coinOffer() ? !store.spendCoins(taker, amount) : !take(character.getItems().bank, offer.item, amount)) {
                    return offer.coinOffer() ? "Not enough coins." : "Not enough items.";
                }
            }
            pay(character, price, offer.inCoins);
            give(offer.owner, items);
        }
        offer.amount -= amount;
        if (offer.amount == 0) {
            offers.remove(offer.id);
        }
        long now = System.currentTimeMillis();
        CurrencyStack traded = offer.stack().toBuilder().setAmount(amount).build();
        history(character).add(MarketMessages.MarketEntry.newBuilder().setOffer(traded).setUpdated(now).build());
        // the owner's line: placed with what was traded and what is left, of which the rest is left
        CurrencyStack own = offer.coinOffer() ? traded : offer.stack().toBuilder()
                .setItem(offer.item.toBuilder().setCount(amount + offer.amount)).build();
        history(offer.owner).add(MarketMessages.MarketEntry.newBuilder().setOffer(own).setOwn(true).setUpdated(now).build());
        partners.put(offer.owner, offer.kind == OfferSideKind.SELL && !offer.inCoins ? price : 0L);
        return null;
    }

    /** Gives (or, negative, takes) the character gold, or its account coins; the coins taken are spent before. */
    private void pay(Store.Character character, long amount, boolean inCoins) {
        if (!inCoins) {
            character.setGold(character.getGold() + amount);
        } else if (amount > 0) {
            store.addCoins(store.accountOf(character), amount);
        }
    }

    /**
     * Cancels one of the character's offers: what it holds goes back, the fee does not.
     *
     * @return null when done, else the refusal's text
     */
    public String cancel(Store.Character character, long id) {
        Offer offer = offers.get(id);
        if (offer == null || offer.owner != character) {
            return "Not possible.";
        }
        offers.remove(id);
        if (offer.kind == OfferSideKind.BUY) {
            pay(character, offer.price * offer.amount, offer.inCoins);
        } else {
            give(character, offer.item.toBuilder().setCount(offer.amount).build());
        }
        return null;
    }

    /** Takes the amount from the bank's stacks like the item, if it holds that many. */
    static boolean take(TreeMap<Integer, ItemStack> bank, ItemStack item, int amount) {
        if (ItemStackRules.countIn(item, bank.values()) < amount) {
            return false;
        }
        Iterator<ItemStack> stacks = new ArrayList<>(bank.values()).iterator();
        while (amount > 0) {
            ItemStack stack = stacks.next();
            if (ItemStackRules.isSimilar(item, stack)) {
                int taken = Math.min(amount, stack.getCount());
                amount -= taken;
                if (taken == stack.getCount()) {
                    bank.remove(stack.getSlot());
                } else {
                    InventoryService.put(bank, stack.getSlot(), stack.toBuilder().setCount(stack.getCount() - taken).build());
                }
            }
        }
        return true;
    }

    /**
     * Puts the items into the character's bank, onto a stack like them or into a free slot; shop
     * coins go to its account.
     */
    void give(Store.Character character, ItemStack items) {
        if (items.getItemId() == 0) {
            store.addCoins(store.accountOf(character), items.getCount());
            return;
        }
        TreeMap<Integer, ItemStack> bank = character.getItems().bank;
        synchronized (character.getItems()) {
            int slot = 0;
            while (bank.containsKey(slot) && !ItemStackRules.isSimilar(items, bank.get(slot))) {
                slot++;
            }
            ItemStack there = bank.get(slot);
            int count = items.getCount() + (there == null ? 0 : there.getCount());
            InventoryService.put(bank, slot, items.toBuilder().setCount(count).build());
        }
    }

}
