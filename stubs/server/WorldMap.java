// Stands in for a game world server's map: the cells of the world's map and the creatures on it,
// from the game data (src/main/assets/data), the players' cells, their walks and their fights.
package server;

import app.audio.SoundCatalog;
import app.combat.CombatModel;
import app.data.GameDataProto.EntityDefinition;
import app.data.GameDataProto.MapInfo;
import app.data.GameDataProto.MarketItem;
import app.data.MapChangeModule.MapChangeCollection;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.HouseData;
import app.proto.ItemCounts;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;
import app.proto.TileData.ActionDescriptor;

import com.badlogic.gdx.files.FileHandle;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One map of the world with its creatures. A player who enters is sent the cells and creatures
 * around it; each step it asks for is taken when the cell is on the map, free of blocking tiles and
 * creatures, and its cell is sent back either way. A targeted monster next to the player takes a
 * hit a second and hits back until it dies, which gives the player the monster's experience and
 * counts for the player's quests; it appears again a little later. A player who hits carries the
 * battle flag for a minute after, and the raid's rage too when it hits a raid monster.
 */
public class WorldMap {

    static final File DATA = new File("src/main/assets/data");
    /** Creature entity ids start here, above the players' account ids. */
    static final long CREATURE_IDS = 1_000_000;
    /**
     * Where the creatures stand: monster type id, x, y (data/monsters.data, data/maps.data map 1); the
     * skeleton, a boss, in the corner behind the NPCs of the southern rows, and the rat king, a raid
     * monster, beside it.
     */
    static final int[][] PLACEMENTS = {{1, 4, 4}, {2, 5, 1}, {3, 1, 6}, {4, 2, 6}};
    /** How much a hit takes, and how often a player hits its target. */
    static final int HIT = 10;
    static final long HIT_MILLIS = 1000;
    /** How much a monster that still stands hits back the player who hit it. */
    static final int HIT_BACK = 5;
    /** How long a player stays in battle after its last hit. */
    static final long BATTLE_MILLIS = 60_000;
    /** How long a dead creature stays away before it appears again where it stood first. */
    static final long RESPAWN_MILLIS = 3000;
    /** The wolf paces between its cell and the one west of it, a step every so often. */
    static final long PACE_MILLIS = 2000;
    /** A tile and the one it turns into when a player next to it uses it: the door of data/tiles.data. */
    static final int[][] USES = {{6, 7}, {7, 6}};

    private final MapInfo map;
    /** The tile of each cell, row by row, as the players' uses left it. */
    private final int[] cells;
    private final Map<Integer, EntityDefinition> tiles = new HashMap<>();
    private final Map<Integer, MarketItem> monsters = new HashMap<>();
    private final List<MapChangeCollection> quests = new ArrayList<>();
    /** Each creature as it first stood, to appear again so after it died. */
    private final Map<Long, PlayerPetBuilder> spawns = new HashMap<>();
    /** The living creatures by entity id, as they are sent. */
    private final Map<Long, PlayerPetBuilder> creatures = new LinkedHashMap<>();
    private final Map<Connection, Player> players = new HashMap<>();
    /** Told of each monster a player kills: the player's connection and the monster's id. */
    private final List<java.util.function.ObjIntConsumer<Connection>> killWatchers = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Told of each cell a player comes onto: the player's connection and the cell. */
    private final List<java.util.function.BiConsumer<Connection, Body.Cell2>> stepWatchers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final ScheduledExecutorService hits = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "world-hits");
        thread.setDaemon(true);
        return thread;
    });

    private static class Player {
        final long id;
        /** The player's entity as the others are sent it when it comes into view. */
        PlayerPetBuilder entity;
        Body.Cell2 cell;
        long targetId = -1;
        /** Until when the player carries the battle flag (milliseconds). */
        long battleUntil;
        /** The monsters killed for each quest, by quest id. */
        final Map<Integer, Integer> kills = new HashMap<>();

        Player(PlayerPetBuilder entity) {
            this.id = entity.getId();
            this.entity = entity;
            this.cell = entity.getCell();
        }
    }

    public WorldMap(int mapId) {
        MapInfo found = null;
        for (MapInfo info : read("maps.data", MapInfo.getDefaultInstance())) {
            if (info.getId() == mapId) {
                found = info;
            }
        }
        map = found;
        cells = map.getTilesList().stream().mapToInt(Integer::intValue).toArray();
        for (EntityDefinition tile : read("tiles.data", EntityDefinition.getDefaultInstance())) {
            tiles.put(tile.getId(), tile);
        }
        for (MarketItem monster : read("monsters.data", MarketItem.getDefaultInstance())) {
            monsters.put(monster.getId(), monster);
        }
        for (MapChangeCollection quest : read("quests.data", MapChangeCollection.getDefaultInstance())) {
            quests.add(quest);
        }
        for (int[] placement : PLACEMENTS) {
            MarketItem monster = monsters.get(placement[0]);
            long id = CREATURE_IDS + creatures.size() + 1;
            creatures.put(id, PlayerPetBuilder.newBuilder()
                    .setId(id)
                    .setCell(cell(placement[1], placement[2]))
                    .setFacing(Body.BodyPart.Direction.SOUTH)
                    .setSpeed(0.5f)
                    .setHealth(monster.getHealth())
                    .setMonster(PlayerPetBuilder.Monster.newBuilder()
                            .setTypeId(monster.getId())
                            .setMaxHealth(monster.getHealth())
                            .setAggressive(false))
                    .build());
            spawns.put(id, creatures.get(id));
        }
        hits.scheduleAtFixedRate(this::hitTargets, HIT_MILLIS, HIT_MILLIS, TimeUnit.MILLISECONDS);
        hits.scheduleAtFixedRate(this::pace, PACE_MILLIS, PACE_MILLIS, TimeUnit.MILLISECONDS);
    }

    private static <M extends com.google.protobuf.Message> Iterable<M> read(String name, M prototype) {
        return DataFile.read(new FileHandle(new File(DATA, name)), prototype);
    }

    private static Body.Cell2 cell(int x, int y) {
        return Body.Cell2.newBuilder().setX(x).setY(y).setZ(0).build();
    }

    /**
     * The layers of a map cell: its ground tile, which also blocks a path through the cell when it
     * blocks movement.
     */
    private ActionDescriptor layers(int x, int y) {
        int tile = cells[y * map.getWidth() + x];
        ActionDescriptor.Builder layers = ActionDescriptor.newBuilder().setGround(tile);
        if (tiles.get(tile).getFlags().getBlocksMovement()) {
            layers.setNorth(tile);
        }
        return layers.build();
    }

    /**
     * The player stands on its cell: it is sent the map's cells, the creatures and the other players
     * on them, and the other players see it appear.
     */
    public synchronized void enter(Connection connection, PlayerPetBuilder entity) throws IOException {
        for (Map.Entry<Connection, Player> other : new ArrayList<>(players.entrySet())) {
            send(connection, GameMessages.ServerEvent.newBuilder().setEntitySpawn(GameMessages.EntitySpawn.newBuilder()
                    .setEntity(other.getValue().entity.toBuilder().setCell(other.getValue().cell))).build());
            sendOrDrop(other.getKey(), GameMessages.ServerEvent.newBuilder()
                    .setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(entity)).build());
        }
        players.put(connection, new Player(entity));
        flagZone(connection, null, entity.getCell());
        GameMessages.TileLayers.Builder layers = GameMessages.TileLayers.newBuilder();
        for (int y = 0; y < map.getHeight(); y++) {
            for (int x = 0; x < map.getWidth(); x++) {
                layers.addTiles(HouseData.TileEdit.newBuilder().setCell(cell(x, y)).setTile(layers(x, y)));
            }
        }
        send(connection, GameMessages.ServerEvent.newBuilder().setTileLayers(layers).build());
        for (PlayerPetBuilder creature : creatures.values()) {
            send(connection, GameMessages.ServerEvent.newBuilder()
                    .setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(creature)).build());
        }
    }

    /**
     * Whether another character of the account stands on the map, entered from another client.
     */
    public synchronized boolean playsAnother(Store.Account account, Store.Character character) {
        for (Connection other : players.keySet()) {
            if (other.getAccount() == account && other.getCharacter() != character) {
                return true;
            }
        }
        return false;
    }

    public synchronized void leave(Connection connection) {
        Player player = players.remove(connection);
        if (player != null) {
            sendAll(GameMessages.ServerEvent.newBuilder().setEntityDespawn(GameMessages.EntityDespawn.newBuilder()
                    .setEntityId(player.id)).build());
        }
    }

    /**
     * Sends the event to every player; one whose connection fails leaves the map.
     */
    private void sendAll(GameMessages.ServerEvent event) {
        for (Connection connection : new ArrayList<>(players.keySet())) {
            sendOrDrop(connection, event);
        }
    }

    private void sendOrDrop(Connection connection, GameMessages.ServerEvent event) {
        try {
            send(connection, event);
        } catch (IOException e) {
            players.remove(connection);
        }
    }

    /**
     * A step or a target of the player's.
     */
    public synchronized void handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Player player = players.get(connection);
        if (player == null) {
            return;
        }
        EventRequest.TargetUpdateList updates = message.hasClear() ? message.getClear() : message.getTargetUpdateList();
        for (EventRequest.MoveTarget move : updates.getUpdateList()) {
            step(connection, player, move.getDirection());
        }
        if (updates.hasTargetUpdate() && updates.getTargetUpdate().hasCell()) {
            use(connection, player, updates.getTargetUpdate().getCell());
        } else if (updates.hasTargetUpdate()) {
            long targetId = updates.getTargetUpdate().getTargetId();
            player.targetId = creatures.containsKey(targetId) ? targetId : -1;
        }
    }

    /**
     * A cell next to the player or under it is used: a tile that turns into another when used does,
     * and every player is sent the cell's new layers. Any other use of a cell of the map is answered
     * with the cell's layers as they stand.
     */
    private void use(Connection connection, Player player, Body.Cell2 at) throws IOException {
        if (at.getX() < 0 || at.getY() < 0 || at.getX() >= map.getWidth() || at.getY() >= map.getHeight()) {
            return;
        }
        boolean near = Math.abs(at.getX() - player.cell.getX()) <= 1 && Math.abs(at.getY() - player.cell.getY()) <= 1;
        int index = at.getY() * map.getWidth() + at.getX();
        for (int[] use : USES) {
            if (near && cells[index] == use[0]) {
                cells[index] = use[1];
                sendAll(GameMessages.ServerEvent.newBuilder().setTileLayers(GameMessages.TileLayers.newBuilder()
                        .addTiles(HouseData.TileEdit.newBuilder().setCell(at).setTile(layers(at.getX(), at.getY()))))
                        .build());
                WorldNotices.sound(connection, SoundCatalog.DOOR_SOUND);
                return;
            }
        }
        send(connection, GameMessages.ServerEvent.newBuilder().setTileLayers(GameMessages.TileLayers.newBuilder()
                .addTiles(HouseData.TileEdit.newBuilder().setCell(at).setTile(layers(at.getX(), at.getY()))))
                .build());
    }

    private void step(Connection connection, Player player, Body.BodyPart.Direction direction) throws IOException {
        int x = player.cell.getX();
        int y = player.cell.getY();
        switch (direction) {
            case NORTH: y--; break;
            case SOUTH: y++; break;
            case EAST: x++; break;
            case WEST: x--; break;
            default: break;
        }
        if (isFree(x, y)) {
            flagZone(connection, player.cell, cell(x, y));
            player.cell = cell(x, y);
            stepWatchers.forEach(watcher -> watcher.accept(connection, player.cell));
            for (Connection other : new ArrayList<>(players.keySet())) {
                if (other != connection) {
                    sendOrDrop(other, GameMessages.ServerEvent.newBuilder().setEntityMovement(GameMessages.EntityMovement
                            .newBuilder().setEntityId(player.id).setX(x).setY(y).setZ(0)
                            .setSpeed(player.entity.getSpeed())).build());
                }
            }
        }
        send(connection, GameMessages.ServerEvent.newBuilder()
                .setEntityPosition(GameMessages.EntityPosition.newBuilder().setEntityId(player.id)
                        .setX(player.cell.getX()).setY(player.cell.getY()).setZ(player.cell.getZ()))
                .build());
    }

    /**
     * A player who comes onto a protection zone tile (data/tiles.data) carries the protection zone
     * flag until it leaves the zone, when it is sent the flag without effects, which takes it away.
     */
    private void flagZone(Connection connection, Body.Cell2 from, Body.Cell2 to) throws IOException {
        boolean inZone = inZone(to);
        if (from != null ? inZone == inZone(from) : !inZone) {
            return;
        }
        CombatModel.CombatInfo.Builder flag = CombatModel.CombatInfo.newBuilder()
                .setKind(CombatModel.CombatInfo.CombatKind.PROTECTION_ZONE);
        if (inZone) {
            flag.addEffects(CombatModel.CombatInfo.Effect.getDefaultInstance());
        }
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder().setFlag(flag)).build());
    }

    boolean inZone(Body.Cell2 cell) {
        return tiles.get(cells[cell.getY() * map.getWidth() + cell.getX()]).getFlags().getProtectionZone();
    }

    private boolean isFree(int x, int y) {
        if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()) {
            return false;
        }
        if (tiles.get(cells[y * map.getWidth() + x]).getFlags().getBlocksMovement()) {
            return false;
        }
        for (PlayerPetBuilder creature : creatures.values()) {
            if (creature.getCell().getX() == x && creature.getCell().getY() == y) {
                return false;
            }
        }
        for (Player player : players.values()) {
            if (player.cell.getX() == x && player.cell.getY() == y) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every player hits the monster it targets when it stands next to it.
     */
    private synchronized void hitTargets() {
        for (Map.Entry<Connection, Player> entry : new ArrayList<>(players.entrySet())) {
            Player player = entry.getValue();
            PlayerPetBuilder target = creatures.get(player.targetId);
            if (target == null) {
                continue;
            }
            if (Math.abs(target.getCell().getX() - player.cell.getX()) > 1
                    || Math.abs(target.getCell().getY() - player.cell.getY()) > 1) {
                continue;
            }
            try {
                hit(entry.getKey(), player, target, HIT);
            } catch (IOException e) {
                players.remove(entry.getKey());
            }
        }
    }

    /**
     * The player's spell strikes the creature as a hit does, by the damage, wherever it stands.
     */
    public synchronized void strike(Connection connection, long creatureId, int damage) throws IOException {
        Player player = players.get(connection);
        PlayerPetBuilder target = creatures.get(creatureId);
        if (player != null && target != null) {
            hit(connection, player, target, damage);
        }
    }

    /**
     * The player's health goes up by the amount, up to the most it can have, and every player sees
     * it healed.
     */
    public synchronized void heal(Connection connection, int amount) {
        Player player = players.get(connection);
        if (player == null) {
            return;
        }
        Store.Character character = connection.getCharacter();
        int health = Math.min(character.maxHealth(), character.getHealth() + amount);
        int healed = health - character.getHealth();
        character.setHealth(health);
        sendAll(GameMessages.ServerEvent.newBuilder().setEntityHeal(GameMessages.EntityHeal.newBuilder()
                .setEntityId(player.id).setAmount(healed).setSource(player.id)).build());
    }

    private void hit(Connection connection, Player player, PlayerPetBuilder target, int damage) throws IOException {
        // the player fights: it carries the battle flag until a while after its last hit, and the
        // raid's rage as long when it fights a raid monster
        player.battleUntil = System.currentTimeMillis() + BATTLE_MILLIS;
        MarketItem monster = monsters.get(target.getMonster().getTypeId());
        for (CombatModel.CombatInfo.CombatKind kind : monster.getCategory() == MarketItem.Category.RAID
                ? List.of(CombatModel.CombatInfo.CombatKind.BATTLE, CombatModel.CombatInfo.CombatKind.RAID_RAGE)
                : List.of(CombatModel.CombatInfo.CombatKind.BATTLE)) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setFlag(CombatModel.CombatInfo.newBuilder().setKind(kind)
                            .addEffects(CombatModel.CombatInfo.Effect.newBuilder().setTimed(true)
                                    .setExpiresAtMillis(player.battleUntil)))).build());
        }
        int health = Math.max(0, target.getHealth() - damage);
        creatures.put(target.getId(), target.toBuilder().setHealth(health).build());
        List<GameMessages.ServerEvent> events = new ArrayList<>();
        events.add(GameMessages.ServerEvent.newBuilder().setEntityDamage(GameMessages.EntityDamage.newBuilder()
                .setEntityId(target.getId()).setAmount(damage).setSource(player.id)).build());
        events.add(GameMessages.ServerEvent.newBuilder().setEntityDelta(GameMessages.EntityDelta.newBuilder()
                .setEntityId(target.getId()).setDelta(health - target.getHealth())).build());
        if (health == 0) {
            creatures.remove(target.getId());
            events.add(GameMessages.ServerEvent.newBuilder().setEntityDeath(GameMessages.EntityDeath.newBuilder()
                    .setEntityId(target.getId())).build());
            events.add(GameMessages.ServerEvent.newBuilder().setEntityDespawn(GameMessages.EntityDespawn.newBuilder()
                    .setEntityId(target.getId())).build());
        }
        if (health > 0) {
            Store.Character character = connection.getCharacter();
            character.setHealth(Math.max(0, character.getHealth() - HIT_BACK));
            events.add(GameMessages.ServerEvent.newBuilder().setEntityDamage(GameMessages.EntityDamage.newBuilder()
                    .setEntityId(player.id).setAmount(HIT_BACK).setSource(target.getId())).build());
        }
        for (Map.Entry<Connection, Player> other : players.entrySet()) {
            for (GameMessages.ServerEvent event : events) {
                send(other.getKey(), event);
            }
            if (other.getValue().targetId == target.getId() && health == 0) {
                other.getValue().targetId = -1;
            }
        }
        if (health == 0) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setSync(SyncProto.SyncMessage.newBuilder().setXpUpdate(SyncProto.XpUpdate.newBuilder()
                            .setAmount(monster.getInfo().getExperience())))).build());
            connection.getCharacter().addExperience(monster.getInfo().getExperience());
            countKill(connection, player, monster.getId());
            killWatchers.forEach(watcher -> watcher.accept(connection, monster.getId()));
            hits.schedule(() -> respawn(target.getId()), RESPAWN_MILLIS, TimeUnit.MILLISECONDS);
            warnRespawn();
        }
    }

    /**
     * Every player is warned that a creature comes back, and when: its respawn's delay in seconds.
     */
    private void warnRespawn() {
        sendAll(GameMessages.ServerEvent.newBuilder().setRespawnWarning(GameMessages.RespawnWarning.newBuilder()
                .setDelay(RESPAWN_MILLIS / 1000f)).build());
    }

    /**
     * The player's entity changes (the badge of a help request): the other players are sent it
     * anew, and so is a player who comes into view later.
     */
    public synchronized void change(Connection connection, java.util.function.UnaryOperator<PlayerPetBuilder> change) {
        Player player = players.get(connection);
        if (player == null) {
            return;
        }
        player.entity = change.apply(player.entity);
        for (Connection other : new ArrayList<>(players.keySet())) {
            if (other != connection) {
                sendOrDrop(other, GameMessages.ServerEvent.newBuilder().setEntitySpawn(GameMessages.EntitySpawn
                        .newBuilder().setEntity(player.entity.toBuilder().setCell(player.cell))).build());
            }
        }
    }

    /**
     * @return whether the player carries the battle flag, which keeps it from logging out
     */
    public synchronized boolean inBattle(Connection connection) {
        Player player = players.get(connection);
        return player != null && player.battleUntil > System.currentTimeMillis();
    }

    /**
     * The watcher is told of each cell a player steps onto (NpcDialogs).
     */
    public void watchSteps(java.util.function.BiConsumer<Connection, Body.Cell2> watcher) {
        stepWatchers.add(watcher);
    }

    /**
     * The watcher is told of each monster a player kills (CollectionService's bestiary).
     */
    public void watchKills(java.util.function.ObjIntConsumer<Connection> watcher) {
        killWatchers.add(watcher);
    }

    /**
     * A kill counts for each monster quest of that monster until the quest is complete.
     */
    private void countKill(Connection connection, Player player, int monsterId) throws IOException {
        for (MapChangeCollection quest : quests) {
            if (quest.getType() != MapChangeCollection.Type.MONSTER_QUEST
                    || quest.getKillObjective().getMonsterId() != monsterId
                    || connection.getCharacter().getCompletedQuests().contains(quest.getId())) {
                continue;
            }
            int kills = player.kills.getOrDefault(quest.getId(), 0);
            if (kills >= quest.getKillObjective().getCount()) {
                continue;
            }
            player.kills.put(quest.getId(), ++kills);
            ItemCounts.InventoryCounter.Builder counter = ItemCounts.InventoryCounter.newBuilder();
            if (kills == quest.getKillObjective().getCount()) {
                counter.setCompleted(true);
                connection.getCharacter().getCompletedQuests().add(quest.getId());
            } else {
                counter.setMonstersCount(kills);
            }
            send(connection, GameMessages.ServerEvent.newBuilder().setTileCounts(GameMessages.TileCounts.newBuilder()
                    .setCount(quest.getId()).setCounter(counter)).build());
        }
    }

    private synchronized void respawn(long id) {
        PlayerPetBuilder creature = spawns.get(id);
        creatures.put(id, creature);
        for (Connection connection : new ArrayList<>(players.keySet())) {
            try {
                send(connection, GameMessages.ServerEvent.newBuilder()
                        .setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(creature)).build());
            } catch (IOException e) {
                players.remove(connection);
            }
        }
    }

    /**
     * The wolf steps to the other cell of its beat when it is free, and everyone sees it walk.
     */
    private synchronized void pace() {
        long id = CREATURE_IDS + 2;
        PlayerPetBuilder wolf = creatures.get(id);
        if (wolf == null) {
            return;
        }
        Body.Cell2 home = spawns.get(id).getCell();
        int x = wolf.getCell().getX() == home.getX() ? home.getX() - 1 : home.getX();
        if (!isFree(x, home.getY())) {
            return;
        }
        wolf = wolf.toBuilder().setCell(cell(x, home.getY())).build();
        creatures.put(id, wolf);
        for (Connection connection : new ArrayList<>(players.keySet())) {
            try {
                send(connection, GameMessages.ServerEvent.newBuilder().setEntityMovement(GameMessages.EntityMovement
                        .newBuilder().setEntityId(id).setX(x).setY(home.getY()).setZ(0).setSpeed(wolf.getSpeed()))
                        .build());
            } catch (IOException e) {
                players.remove(connection);
            }
        }
    }

    private static void send(Connection connection, GameMessages.ServerEvent event) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(event)).build());
    }

    /**
     * The creature with that entity id, or null once it died.
     */
    public synchronized PlayerPetBuilder getCreature(long id) {
        return creatures.get(id);
    }

    public synchronized Body.Cell2 getCell(long playerId) {
        for (Player player : players.values()) {
            if (player.id == playerId) {
                return player.cell;
            }
        }
        return null;
    }

    /**
     * The player travels to the cell when it is free.
     *
     * @return whether it went
     */
    public synchronized boolean travel(Connection connection, Body.Cell2 to) throws IOException {
        return isFree(to.getX(), to.getY()) && teleport(connection, to);
    }

    /**
     * The player is put on the cell (a teleport goes even onto another player's cell): it is told
     * its new cell, and the others see it walk there.
     *
     * @return whether the player is in the world
     */
    public synchronized boolean teleport(Connection connection, Body.Cell2 to) throws IOException {
        Player player = players.get(connection);
        if (player == null) {
            return false;
        }
        flagZone(connection, player.cell, to);
        player.cell = to;
        for (Connection other : new ArrayList<>(players.keySet())) {
            if (other != connection) {
                sendOrDrop(other, GameMessages.ServerEvent.newBuilder().setEntityMovement(GameMessages.EntityMovement
                        .newBuilder().setEntityId(player.id).setX(to.getX()).setY(to.getY()).setZ(0)
                        .setSpeed(player.entity.getSpeed())).build());
            }
        }
        send(connection, GameMessages.ServerEvent.newBuilder()
                .setEntityPosition(GameMessages.EntityPosition.newBuilder().setEntityId(player.id)
                        .setX(to.getX()).setY(to.getY()).setZ(to.getZ()))
                .build());
        return true;
    }

    /**
     * The player and the player of that entity id next to it swap their cells, when both are in
     * the world.
     */
    public synchronized void swap(Connection connection, long targetId) throws IOException {
        Player player = players.get(connection);
        for (Map.Entry<Connection, Player> other : new ArrayList<>(players.entrySet())) {
            Body.Cell2 at = other.getValue().cell;
            if (player != null && other.getValue().id == targetId && other.getValue() != player
                    && Math.abs(at.getX() - player.cell.getX()) <= 1 && Math.abs(at.getY() - player.cell.getY()) <= 1) {
                Body.Cell2 from = player.cell;
                teleport(connection, at);
                teleport(other.getKey(), from);
            }
        }
    }
}
