// Stands in for a world's stream server (the world's port + 100), which lets the staff watch a
// character in the world: it sends the watched character as it stands with the map and creatures
// around it and its items, then its steps, its items' changes and the creatures' coming, going and
// walking, as the world has them. The watched player is told that its stream started, and is
// rewarded when a rewarded watch ends.
package server;

import app.data.GameDataProto.EntityDefinition;
import app.data.GameDataProto.MapInfo;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.Body;
import app.proto.HouseData;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;
import app.proto.TileData.ActionDescriptor;

import com.badlogic.gdx.files.FileHandle;

import com.google.protobuf.ByteString;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the characters in the world and the connections that watch one. A watch request carries a
 * staff account's login key; any other, or a character that is not in the world, is logged out.
 */
public class StreamService implements FrameServer.Handler {

    /** How often the watchers are sent what changed. */
    static final long FRAME_MILLIS = 200;
    /** The gold a rewarded watch gives the watched character, as its client adds it on the reward. */
    static final int REWARD_GOLD = 10;

    /**
     * A character in the world: its client's connection, its entity as it entered, the map it
     * stands on and its items.
     */
    private static class InWorld {
        final Connection connection;
        final PlayerPetBuilder player;
        final WorldMap map;
        final InventoryService.Items items;

        InWorld(Connection connection, PlayerPetBuilder player, WorldMap map) {
            this.connection = connection;
            this.player = player;
            this.map = map;
            this.items = connection.getCharacter().getItems();
        }
    }

    /** What one watcher was last sent, and whether its watch is rewarded. */
    private static class Watcher {
        final InWorld watched;
        final boolean rewarded;
        Body.Cell2 cell;
        final Map<Long, PlayerPetBuilder> creatures = new HashMap<>();
        GameMessages.Update items;

        Watcher(InWorld watched, boolean rewarded) {
            this.watched = watched;
            this.rewarded = rewarded;
        }
    }

    private final Store store;
    private final Map<Store.Character, InWorld> inWorld = new ConcurrentHashMap<>();
    private final Map<Connection, Watcher> watchers = new ConcurrentHashMap<>();
    private ScheduledExecutorService frames;

    StreamService(Store store) {
        this.store = store;
    }

    /**
     * The connection's character has entered the world as that entity, on that map.
     */
    void enter(Connection connection, PlayerPetBuilder player, WorldMap map) {
        inWorld.put(connection.getCharacter(), new InWorld(connection, player, map));
    }

    /**
     * True while the character stands in the world: it entered and its client hasn't left.
     */
    public boolean isInWorld(Store.Character character) {
        InWorld entry = inWorld.get(character);
        return entry != null && entry.map.getCell(entry.player.getId()) != null;
    }

    @Override
    public void handle(Connection connection, ByteString data) throws IOException {
        GameMessages.ClientEvent event = GameMessages.ClientEvent.parseFrom(data);
        if (!event.hasWatch()) {
            return;
        }
        Store.Account account;
        try {
            account = store.accountForLoginKey(connection.getCodec().decrypt(event.getWatch().getLoginKey().toByteArray()));
        } catch (IllegalArgumentException e) {
            account = null;
        }
        Store.Character character = store.findCharacter(event.getWatch().getCharacterName());
        if (account == null || !AdminService.isStaff(store.getModeration().roleOf(account))
                || character == null || !isInWorld(character)) {
            connection.send(GameMessages.ServerEvent.newBuilder().setNotice(GameMessages.Notice.newBuilder()
                    .setCode(GameMessages.Notice.Code.LOGOUT)).build());
            return;
        }
        Watcher watcher = new Watcher(inWorld.get(character), event.getWatch().getRewarded());
        watcher.cell = watcher.watched.map.getCell(watcher.watched.player.getId());
        connection.send(GameMessages.ServerEvent.newBuilder().setUpdate(GameMessages.Update.newBuilder()
                .setPlayerEntity(watcher.watched.player.toBuilder().setCell(watcher.cell))
                .setLevel(watcher.cell)).build());
        connection.send(GameMessages.ServerEvent.newBuilder().setTileLayers(tiles(WorldServer.SPAWN_MAP)).build());
        watchers.put(connection, watcher);
        startFrames();
        tell(watcher.watched, SyncProto.RewardedStream.Kind.STREAM_START);
    }

    /**
     * Tells the watched player of its stream; one who left is not told.
     */
    private static void tell(InWorld watched, SyncProto.RewardedStream.Kind status) {
        try {
            watched.connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setSync(SyncProto.SyncMessage.newBuilder().setRewardedStream(SyncProto.RewardedStream.newBuilder()
                            .setStatus(status)))).build());
        } catch (IOException e) {
            // the watched player left
        }
    }

    /**
     * A rewarded watch that ends gives the watched character its reward.
     */
    @Override
    public void closed(Connection connection) {
        Watcher watcher = watchers.remove(connection);
        if (watcher != null && watcher.rewarded) {
            Store.Character character = watcher.watched.connection.getCharacter();
            character.setGold(character.getGold() + REWARD_GOLD);
            tell(watcher.watched, SyncProto.RewardedStream.Kind.STREAM_REWARD);
        }
    }

    private synchronized void startFrames() {
        if (frames == null) {
            frames = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "stream-frames");
                thread.setDaemon(true);
                return thread;
            });
            frames.scheduleAtFixedRate(this::sendFrames, 0, FRAME_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private void sendFrames() {
        for (Map.Entry<Connection, Watcher> entry : watchers.entrySet()) {
            try {
                sendFrame(entry.getKey(), entry.getValue());
            } catch (IOException e) {
                closed(entry.getKey());
            }
        }
    }

    /**
     * The watched character's new cell and items, and each creature that came, went or walked.
     */
    private void sendFrame(Connection connection, Watcher watcher) throws IOException {
        GameMessages.Update items = InventoryService.update(watcher.watched.items);
        if (!items.equals(watcher.items)) {
            watcher.items = items;
            connection.send(GameMessages.ServerEvent.newBuilder().setUpdate(items).build());
        }
        long id = watcher.watched.player.getId();
        Body.Cell2 cell = watcher.watched.map.getCell(id);
        if (cell != null && !cell.equals(watcher.cell)) {
            watcher.cell = cell;
            connection.send(GameMessages.ServerEvent.newBuilder().setEntityPosition(GameMessages.EntityPosition
                    .newBuilder().setEntityId(id).setX(cell.getX()).setY(cell.getY()).setZ(cell.getZ())).build());
        }
        for (long creatureId = WorldMap.CREATURE_IDS + 1; creatureId <= WorldMap.CREATURE_IDS + WorldMap.PLACEMENTS.length;
                creatureId++) {
            PlayerPetBuilder now = watcher.watched.map.getCreature(creatureId);
            PlayerPetBuilder sent = watcher.creatures.get(creatureId);
            if (now != null && sent == null) {
                connection.send(GameMessages.ServerEvent.newBuilder()
                        .setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(now)).build());
            } else if (now == null && sent != null) {
                connection.send(GameMessages.ServerEvent.newBuilder()
                        .setEntityDespawn(GameMessages.EntityDespawn.newBuilder().setEntityId(creatureId)).build());
            } else if (now != null && !now.getCell().equals(sent.getCell())) {
                connection.send(GameMessages.ServerEvent.newBuilder().setEntityMovement(GameMessages.EntityMovement
                        .newBuilder().setEntityId(creatureId).setX(now.getCell().getX()).setY(now.getCell().getY())
                        .setZ(now.getCell().getZ()).setSpeed(now.getSpeed())).build());
            }
            if (now == null) {
                watcher.creatures.remove(creatureId);
            } else {
                watcher.creatures.put(creatureId, now);
            }
        }
    }

    /**
     * The cells of the map from the game data, each with its ground tile, which also blocks a path
     * through the cell when it blocks movement, as the world sends them.
     */
    private static GameMessages.TileLayers tiles(int mapId) {
        Map<Integer, EntityDefinition> tiles = new HashMap<>();
        for (EntityDefinition tile : DataFile.read(new FileHandle(new File(WorldMap.DATA, "tiles.data")),
                EntityDefinition.getDefaultInstance())) {
            tiles.put(tile.getId(), tile);
        }
        GameMessages.TileLayers.Builder layers = GameMessages.TileLayers.newBuilder();
        for (MapInfo map : DataFile.read(new FileHandle(new File(WorldMap.DATA, "maps.data")), MapInfo.getDefaultInstance())) {
            if (map.getId() != mapId) {
                continue;
            }
            for (int y = 0; y < map.getHeight(); y++) {
                for (int x = 0; x < map.getWidth(); x++) {
                    int tile = map.getTiles(y * map.getWidth() + x);
                    ActionDescriptor.Builder cell = ActionDescriptor.newBuilder().setGround(tile);
                    if (tiles.get(tile).getFlags().getBlocksMovement()) {
                        cell.setNorth(tile);
                    }
                    layers.addTiles(HouseData.TileEdit.newBuilder()
                            .setCell(Body.Cell2.newBuilder().setX(x).setY(y).setZ(0)).setTile(cell));
                }
            }
        }
        return layers.build();
    }
}
