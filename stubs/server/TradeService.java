// Stands in for the game world server's trades between players: each player's offer to a partner
// (backpack items, gold and coins), the acceptances, and the exchange once both players accepted
// each other's offer, told to both.
package server;

import app.battle.AmountUtils;
import app.messages.GameMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.ServerProto;
import app.proto.TradeMessages;

import proto.SyncProto;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The trades of one world, between the players on it, known by their entity ids. A request whose
 * offer repeats the partner's offer to the player accepts it; any other sets the player's offer to
 * the partner (its id), which clears both acceptances. Once both accepted, the items go from one
 * backpack to the other, the gold from one character to the other (the giver paying the 10% tax
 * of AmountUtils besides), the coins from one account to the other. What can't be done is refused
 * with a text and ends the trade.
 */
public class TradeService {

    private final Store store;
    private final InventoryService inventory;
    private final Map<Long, Connection> players = new HashMap<>();
    /** The offers, by giver and then partner. */
    private final Map<Long, Map<Long, TradeMessages.TradeOffer>> offers = new HashMap<>();
    /** The acceptances: giver id, partner id, for the partner's offer to the giver. */
    private final Set<List<Long>> accepted = new HashSet<>();

    public TradeService(Store store, InventoryService inventory) {
        this.store = store;
        this.inventory = inventory;
    }

    public synchronized void enter(Connection connection) {
        players.put(connection.getAccount().getId(), connection);
    }

    /**
     * Answers a trade request of the player on this connection.
     *
     * @return false when the message is none, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (connection.getCharacter() == null || !message.hasTradeRequest()) {
            return false;
        }
        long player = connection.getAccount().getId();
        TradeMessages.TradeOffer offer = message.getTradeRequest().getOffer();
        long partner = offer.getId();
        Connection other;
        TradeMessages.TradeOffer partners;
        synchronized (this) {
            other = players.get(partner);
            partners = offers.getOrDefault(partner, Map.of()).get(player);
        }
        if (other == null || partner == player || other.getCharacter() == null) {
            refuse(connection, partner, "Not possible.");
            return true;
        }
        if (partners != null && partners.getGold() == offer.getGold() && partners.getCoins() == offer.getCoins()
                && partners.getInventory().getItemList().equals(offer.getInventory().getItemList())) {
            boolean both;
            synchronized (this) {
                accepted.add(List.of(player, partner));
                both = accepted.contains(List.of(partner, player));
            }
            tell(connection, TradeMessages.TradeUpdate.newBuilder().setPartnerId(partner).setAccepted(true));
            if (both) {
                exchange(connection, other);
            }
            return true;
        }
        String refusal = affords(connection, offer);
        if (refusal != null) {
            refuse(connection, partner, refusal);
            return true;
        }
        synchronized (this) {
            offers.computeIfAbsent(player, p -> new HashMap<>()).put(partner, offer);
            accepted.remove(List.of(player, partner));
            accepted.remove(List.of(partner, player));
        }
        tell(connection, TradeMessages.TradeUpdate.newBuilder().setPartnerId(partner).setSent(true));
        try {
            tell(other, TradeMessages.TradeUpdate.newBuilder().setPartnerId(player)
                    .setOffer(offer.toBuilder().setId(player)));
        } catch (IOException e) {
            // the partner has left: its offer stays unanswered
        }
        return true;
    }

    /** @return null when the player has what the offer gives, else the refusal's text */
    private String affords(Connection connection, TradeMessages.TradeOffer offer) {
        Store.Character character = connection.getCharacter();
        if (offer.getGold() < 0 || offer.getCoins() < 0
                || offer.getGold() + AmountUtils.computeTenPercent(offer.getGold(), false) > character.getGold()) {
            return "Not enough gold.";
        }
        if (offer.getCoins() > connection.getAccount().getCoins()) {
            return "Not enough coins.";
        }
        synchronized (character.getItems()) {
            for (ItemStack item : offer.getInventory().getItemList()) {
                ItemStack stack = character.getItems().backpack.get(item.getInstanceId());
                if (stack == null || stack.getItemId() != item.getItemId() || stack.getCount() < item.getCount()
                        || stack.getAttributes().getBound()) {
                    return "You can't trade this.";
                }
            }
        }
        return null;
    }

    /** Both accepted: each offer goes to the other player, if each still has what it gives. */
    private void exchange(Connection first, Connection second) throws IOException {
        long one = first.getAccount().getId();
        long two = second.getAccount().getId();
        TradeMessages.TradeOffer fromFirst;
        TradeMessages.TradeOffer fromSecond;
        synchronized (this) {
            fromFirst = offers.get(one).remove(two);
            fromSecond = offers.get(two).remove(one);
            accepted.remove(List.of(one, two));
            accepted.remove(List.of(two, one));
        }
        String refusal = affords(first, fromFirst);
        refusal = refusal != null ? refusal : affords(second, fromSecond);
        if (refusal != null) {
            refuse(first, two, refusal);
            refuse(second, one, refusal);
            return;
        }
        long firstGold = first.getCharacter().getGold();
        long secondGold = second.getCharacter().getGold();
        give(first, second, fromFirst);
        give(second, first, fromSecond);
        for (Connection connection : new Connection[] {first, second}) {
            long before = connection == first ? firstGold : secondGold;
            long gained = connection.getCharacter().getGold() - before;
            if (gained != 0) {
                send(connection, ServerProto.Payload.newBuilder().setSync(SyncProto.SyncMessage.newBuilder()
                        .setGoldGain(SyncProto.GoldGain.newBuilder().setAmount((int) gained))));
            }
            inventory.sendItems(connection);
        }
        tell(first, TradeMessages.TradeUpdate.newBuilder().setPartnerId(two).setFinished(true));
        tell(second, TradeMessages.TradeUpdate.newBuilder().setPartnerId(one).setFinished(true));
    }

    /** Moves what the offer gives from the giver to the taker. */
    private void give(Connection giver, Connection taker, TradeMessages.TradeOffer offer) {
        Store.Character from = giver.getCharacter();
        Store.Character to = taker.getCharacter();
        from.setGold(from.getGold() - offer.getGold() - AmountUtils.computeTenPercent(offer.getGold(), false));
        to.setGold(to.getGold() + offer.getGold());
        if (offer.getCoins() > 0 && store.spendCoins(giver.getAccount(), offer.getCoins())) {
            store.addCoins(taker.getAccount(), offer.getCoins());
        }
        for (ItemStack item : offer.getInventory().getItemList()) {
            TreeMap<Integer, ItemStack> backpack = from.getItems().backpack;
            ItemStack stack;
            synchronized (from.getItems()) {
                stack = backpack.remove(item.getInstanceId());
                if (stack.getCount() > item.getCount()) {
                    InventoryService.put(backpack, stack.getSlot(),
                            stack.toBuilder().setCount(stack.getCount() - item.getCount()).build());
                }
            }
            synchronized (to.getItems()) {
                int slot = 0;
                while (to.getItems().backpack.containsKey(slot)) {
                    slot++;
                }
                InventoryService.put(to.getItems().backpack, slot, stack.toBuilder().setCount(item.getCount()).build());
            }
        }
    }

    private void refuse(Connection connection, long partner, String text) throws IOException {
        send(connection, ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(text))));
        tell(connection, TradeMessages.TradeUpdate.newBuilder().setPartnerId(partner).setFinished(true));
    }

    private static void tell(Connection connection, TradeMessages.TradeUpdate.Builder update) throws IOException {
        send(connection, ServerProto.Payload.newBuilder().setTrade(update));
    }

    private static void send(Connection connection, ServerProto.Payload.Builder payload) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(payload).build());
    }
}
