// Stands in for the game world server's item market desk: a market keeper NPC (data/npcs.data
// NPC 13) at 6,6 south of the spawn, and the answers to the players' offer requests (the market's entries,
// the offers for one item, placing, taking and cancelling offers) from the market that the store
// keeps (ItemMarket), with the gold and bank items they move.
package server;

import app.messages.GameMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.MarketMessages;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;

import proto.SyncProto;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the offer requests from the market that the store keeps (ItemMarket), and tells the owner
 * of an offer taken what it gained. A buy offer holds the buyer's gold for its price, a sell offer the
 * seller's items from its bank, until another player takes them (a purchase of part or all of an
 * offer) or the owner cancels it. Each placed offer pays the tax fee of the client's rules
 * (ItemStackRules). Offers of items or shop coins are priced in gold, offers of items also in coins;
 * what can't be paid or done is refused with a text.
 */
public class MarketService {

    /** The market keeper: its NPC id (data/npcs.data), entity id and cell (data/maps.data map 1). */
    static final int KEEPER = 13;
    static final long KEEPER_ENTITY = ShopService.NPC_IDS + KEEPER;
    static final int KEEPER_X = 6;
    static final int KEEPER_Y = 6;

    private final Store store;
    private final InventoryService inventory;
    private final Map<Store.Character, Connection> online = new HashMap<>();

    public MarketService(Store store, InventoryService inventory) {
        this.store = store;
        this.inventory = inventory;
    }

    /** The character entering on this connection sees the market keeper. */
    public void enter(Connection connection, Store.Character character) throws IOException {
        synchronized (this) {
            online.put(character, connection);
        }
        send(connection, ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                .setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(PlayerPetBuilder.newBuilder()
                        .setId(KEEPER_ENTITY)
                        .setCell(Body.Cell2.newBuilder().setX(KEEPER_X).setY(KEEPER_Y).setZ(0))
                        .setFacing(Body.BodyPart.Direction.SOUTH)
                        .setSpeed(0.5f)
                        .setMount(PlayerPetBuilder.Npc.newBuilder().setTypeId(KEEPER))))));
    }

    /**
     * Answers an offer request of the character on this connection.
     *
     * @return false when the message is none, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character == null || !message.hasOfferRequest()) {
            return false;
        }
        MarketMessages.OfferRequest request = message.getOfferRequest();
        long goldBefore = character.getGold();
        MarketMessages.MarketUpdate.Builder update = MarketMessages.MarketUpdate.newBuilder();
        String refusal = null;
        Map<Store.Character, Long> partners = new HashMap<>();
        ItemMarket market = store.getItemMarket();
        synchronized (market) {
            switch (request.getRequestCase()) {
                case OFFER:
                    if (request.getOffer().hasItem() || request.getOffer().hasShopCoinsAmount()) {
                        refusal = market.place(character, connection.getAccount(), request.getOffer());
                        update.setAnswered(true);
                    } else {
                        update.setQuery(request.getOffer()).setResult(market.find(character, request.getOffer()));
                    }
                    break;
                case PURCHASE:
                    refusal = market.purchase(character, request.getPurchase(), partners);
                    update.setAnswered(true);
                    break;
                case ENTRY:
                    refusal = market.cancel(character, request.getEntry().getEntryId());
                    update.setAnswered(true);
                    break;
                default:
                    break;
            }
            if (!update.hasQuery()) {
                update.setPlayerEntry(market.playerEntry(character)).addAllHistory(market.history(character));
            }
        }
        if (refusal != null) {
            send(connection, ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                    .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal))));
        }
        gold(connection, character.getGold() - goldBefore);
        if (update.getAnswered()) {
            inventory.sendItems(connection);
        }
        send(connection, ServerProto.Payload.newBuilder().setMarket(update));
        for (Map.Entry<Store.Character, Long> partner : partners.entrySet()) {
            tell(partner.getKey(), partner.getValue());
        }
        return true;
    }

    /** Tells an online owner of an offer that was taken the gold it gained, its items and market state. */
    private void tell(Store.Character partner, long goldGained) {
        Connection connection;
        MarketMessages.MarketUpdate.Builder update;
        ItemMarket market = store.getItemMarket();
        synchronized (this) {
            connection = online.get(partner);
        }
        synchronized (market) {
            update = MarketMessages.MarketUpdate.newBuilder().setPlayerEntry(market.playerEntry(partner))
                    .addAllHistory(market.history(partner));
        }
        if (connection == null || connection.getCharacter() != partner) {
            return;
        }
        try {
            gold(connection, goldGained);
            inventory.sendItems(connection);
            send(connection, ServerProto.Payload.newBuilder().setMarket(update));
        } catch (IOException e) {
            // the partner has left: it finds the market as it stands when it comes back
        }
    }

    private static void gold(Connection connection, long amount) throws IOException {
        if (amount != 0) {
            send(connection, ServerProto.Payload.newBuilder().setSync(SyncProto.SyncMessage.newBuilder()
                    .setGoldGain(SyncProto.GoldGain.newBuilder().setAmount((int) amount))));
        }
    }

    private static void send(Connection connection, ServerProto.Payload.Builder payload) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(payload).build());
    }
}
