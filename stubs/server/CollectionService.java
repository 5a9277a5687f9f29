// Stands in for a game world server's collections: each character's bestiary (the monsters it
// killed, counted as the world's monsters die), its prey (data/monsters.data) and its card album.
package server;

import app.client.ScoreScale;
import app.data.GameDataProto.MarketItem;
import app.data.ItemDefs.ItemRecord;
import app.loaders.DataFile;
import app.proto.BoostProtocol;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ServerProto;

import com.badlogic.gdx.files.FileHandle;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers the bestiary, achievements, prey and album requests of a world connection from what the
 * store keeps of the character's collections.
 */
public class CollectionService {

    /**
     * A character's collections: its kills by monster id and its prey with the rerolls of the
     * cycle, which double the next reroll's price.
     */
    public static class Collection {
        final Map<Integer, Integer> kills = new TreeMap<>();
        int preyMonster = WorldServer.PREY_MONSTER;
        int preyRerolls;
        final long preyCycleEnd = System.currentTimeMillis() + WorldServer.PREY_CYCLE_MILLIS;

        public Map<Integer, Integer> getKills() {
            return kills;
        }

        public int getPreyMonster() {
            return preyMonster;
        }
    }

    private final InventoryService inventory;
    /** The prey that a reroll may draw, in the order of the game data: the visible monsters but bosses. */
    private final List<Integer> preys = new ArrayList<>();
    /** The collectible item of each album entry, by the items' def_id. */
    private final Map<Integer, Integer> cardItems = new HashMap<>();
    private Store store;

    public CollectionService(InventoryService inventory, WorldMap map) {
        this.inventory = inventory;
        for (MarketItem monster : DataFile.read(new FileHandle(new File(WorldMap.DATA, "monsters.data")),
                MarketItem.getDefaultInstance())) {
            if (!monster.getBoss() && !monster.getHidden()) {
                preys.add(monster.getId());
            }
        }
        for (ItemRecord item : DataFile.read(new FileHandle(new File(InventoryService.ITEMS_FILE)),
                ItemRecord.getDefaultInstance())) {
            if (item.getCollectible()) {
                cardItems.put(item.getDefId(), item.getId());
            }
        }
        map.watchKills((connection, monsterId) -> {
            Collection collection = store.getCollection(connection.getCharacter());
            synchronized (collection) {
                int kills = collection.kills.merge(monsterId, 1, Integer::sum);
                try {
                    // the monster killed last is the one the progress row tracks
                    send(connection, ServerProto.Collections.newBuilder().setTracked(
                            BoostProtocol.DropEntry.newBuilder().setMonsterId(monsterId).setKills(kills)));
                } catch (IOException e) {
                    // the player has left: its kills stay counted
                }
            }
        });
    }

    /**
     * The character entering on this connection is told its prey and its album.
     */
    public void enter(Connection connection, Store store, Store.Character character) throws IOException {
        this.store = store;
        Collection collection = store.getCollection(character);
        synchronized (collection) {
            send(connection, ServerProto.Collections.newBuilder().setPrey(prey(collection)).setAlbum(album(character)));
        }
    }

    /**
     * @return false when the message is no collection request, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        BoostProtocol.BoostCommand command = message.getBoostCommand();
        if (character == null) {
            return false;
        }
        if (message.hasBoostCommand() && (command.hasBestiary() || command.hasInfo())) {
            Collection collection = store.getCollection(character);
            synchronized (collection) {
                send(connection, ServerProto.Collections.newBuilder().setBestiary(bestiary(collection)));
            }
            return true;
        }
        if (message.hasBoostCommand() && command.hasChoice()) {
            Collection collection = store.getCollection(character);
            synchronized (collection) {
                reroll(connection, character, collection);
            }
            return true;
        }
        if (message.hasClientRequest() && message.getClientRequest().hasRemoveCard()) {
            removeCard(connection, character, message.getClientRequest().getRemoveCard().getItemId());
            return true;
        }
        if (message.hasClientRequest() && message.getClientRequest().hasItemRequest()) {
            // a card the inventory puts in the album is shown in it
            boolean handled = inventory.handle(connection, message);
            send(connection, ServerProto.Collections.newBuilder().setAlbum(album(character)));
            return handled;
        }
        return false;
    }

    private static BoostProtocol.BestiaryData bestiary(Collection collection) {
        BoostProtocol.BestiaryData.Builder bestiary = BoostProtocol.BestiaryData.newBuilder();
        collection.kills.forEach((monster, kills) ->
                bestiary.addEntries(BoostProtocol.DropEntry.newBuilder().setMonsterId(monster).setKills(kills)));
        return bestiary.build();
    }

    private static CaptchaProto.PreyState prey(Collection collection) {
        return CaptchaProto.PreyState.newBuilder()
                .setMonsterId(collection.preyMonster)
                .setCycleEnd(collection.preyCycleEnd / 1000)
                .setCycleLevel(collection.preyRerolls)
                .build();
    }

    /**
     * A reroll costs the client's price for the character's level and the cycle's rerolls, and
     * draws the next monster; with too little gold the prey stays.
     */
    private void reroll(Connection connection, Store.Character character, Collection collection) throws IOException {
        long price = ScoreScale.exponentialScore(character.getLevel(), collection.preyRerolls);
        if (character.getGold() >= price) {
            character.setGold(character.getGold() - price);
            collection.preyMonster = preys.get((preys.indexOf(collection.preyMonster) + 1) % preys.size());
            collection.preyRerolls++;
            connection.send(ServerProto.Message.newBuilder()
                    .setPayload(ServerProto.Payload.newBuilder()
                            .setSync(SyncProto.SyncMessage.newBuilder()
                                    .setGoldGain(SyncProto.GoldGain.newBuilder().setAmount((int) -price))))
                    .build());
        }
        send(connection, ServerProto.Collections.newBuilder().setPrey(prey(collection)));
    }

    /**
     * A card leaves the album for the first free backpack slot.
     */
    private void removeCard(Connection connection, Store.Character character, int itemId) throws IOException {
        InventoryService.Items items = character.getItems();
        synchronized (items) {
            if (items.album.remove(InventoryService.definition(itemId).getDefId())) {
                int slot = 0;
                while (items.backpack.containsKey(slot)) {
                    slot++;
                }
                InventoryService.put(items.backpack, slot, InventoryService.stack(itemId, 1));
            }
        }
        inventory.sendItems(connection);
        send(connection, ServerProto.Collections.newBuilder().setAlbum(album(character)));
    }

    private ServerProto.Collections.Album album(Store.Character character) {
        ServerProto.Collections.Album.Builder album = ServerProto.Collections.Album.newBuilder();
        synchronized (character.getItems()) {
            for (int card : character.getItems().album) {
                album.addItemIds(cardItems.get(card));
            }
        }
        return album.build();
    }

    private static void send(Connection connection, ServerProto.Collections.Builder collections) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setCollections(collections))
                .build());
    }
}
