// Stands in for a game world server: it admits a character whose login key the account server
// gave out, answers with the world's starting state and lets the client leave again.
package server;

import app.proto.Body;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ItemCounts;
import app.proto.ItemPlacements;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;

import com.google.protobuf.ByteString;

import proto.SyncProto;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the world connection's messages from the store's accounts and characters.
 */
public class WorldServer implements FrameServer.Handler {

    /** Where a character enters the stand-in world's one map (data/maps.data, map 1). */
    static final int SPAWN_X = 3;
    static final int SPAWN_Y = 3;
    static final int SPAWN_MAP = 1;
    /** The stand-in world's monster (data/monsters.data), the prey of every cycle. */
    static final int PREY_MONSTER = 1;
    /** How long a prey cycle lasts; its end goes to the client in seconds since the epoch. */
    static final long PREY_CYCLE_MILLIS = 24 * 60 * 60 * 1000L;

    private final Store store;
    private final Store.World world;
    /** The world's map and its creatures. */
    private final WorldMap map = new WorldMap(SPAWN_MAP);
    /** The session counters, told after each kill and sale. */
    private final WorldNotices notices = new WorldNotices(map);
    private final InventoryService inventory = new InventoryService();
    private final ChatService chat = new ChatService();
    private final CosmeticsService cosmetics;
    private final ProgressService progress = new ProgressService(inventory, map, chat);
    private final ShopService shops;
    private final SpellService spells;
    private final HouseService houses = new HouseService(inventory);
    private final MarketService market;
    private final TradeService trades;
    private final FirstRun firstRun = new FirstRun();
    private final OnlineService online;
    private final Teleports teleports = new Teleports(map, inventory);
    private final CollectionService collections = new CollectionService(inventory, map);
    private final RewardService rewards;
    private final TravelService travel = new TravelService(map);
    private final WorldAccountActions accountActions;
    private final PartyService parties = new PartyService();
    private final WorldModeration moderation;
    private final ExecutorService goldTeller = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "world-gold");
        thread.setDaemon(true);
        return thread;
    });
    /** When each connection's character entered, in ms; its time in the world is added on leaving. */
    private final java.util.Map<Connection, Long> entered = new java.util.concurrent.ConcurrentHashMap<>();
    private final NpcDialogs dialogs = new NpcDialogs(map);

    public WorldServer(Store store, Store.World world) {
        this.store = store;
        this.world = world;
        this.online = world.getOnline();
        this.cosmetics = new CosmeticsService(store, map);
        this.spells = new SpellService(store, map);
        this.shops = new ShopService(store, inventory, notices);
        this.market = new MarketService(store, inventory);
        this.trades = new TradeService(store, inventory);
        this.rewards = new RewardService(store, world, inventory, map);
        this.accountActions = new WorldAccountActions(store, inventory);
        this.moderation = new WorldModeration(store, map, online, chat);
    }

    @Override
    public void handle(Connection connection, ByteString data) throws IOException {
        ClientMessage.ActionMessage message = ClientMessage.ActionMessage.parseFrom(data);
        if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasConnectRequest()) {
            connect(connection, message.getSettingsUpdate().getConnectRequest().getToken(),
                    message.getSettingsUpdate().getConnectRequest().getCharacterName());
        } else if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasLeaveBattle() && map.inBattle(connection)) {
            // no logging out while the battle flag runs
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setSync(SyncProto.SyncMessage.newBuilder().setLogoutError(SyncProto.SyncMessage.LogoutError
                            .getDefaultInstance()))).build());
        } else if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasLeaveBattle()) {
            // leaving the world logs the character out
            connection.send(ServerProto.Message.newBuilder()
                    .setPayload(ServerProto.Payload.newBuilder()
                            .setNotice(ServerProto.Notice.newBuilder().setCode(ServerProto.Notice.Code.LOGOUT)))
                    .build());
        } else if (firstRun.handle(connection, message)) {
            // never: a saved outfit ends the first run, and the cosmetics service answers it
        } else if (collections.handle(connection, message)) {
            // a bestiary, prey or album request, answered by the collection service
        } else if (rewards.handle(connection, message)) {
            // a daily reward, map event or fishing request, answered by the reward service
        } else if (parties.handle(connection, message)) {
            // a party request, answered by the party service (a target is kept and goes on to the map)
        } else if (moderation.handle(connection, message)) {
            // a captcha's answer, or a muted player's chat line, refused
        } else if (dialogs.handle(connection, message)) {
            // an answer chosen in an NPC's dialog, answered by the NPC dialogs
        } else if (chat.handle(connection, message)) {
            // a chat line, heard by the world's players
        } else if (accountActions.handle(connection, message)) {
            // an item bought for coins or an ad's reward, answered by the world's account actions
        } else if (cosmetics.handle(connection, message)) {
            // a look or cosmetic request, answered by the cosmetics service
        } else if (spells.handle(connection, message)) {
            // a spell cast, answered by the spell service
        } else if (trades.handle(connection, message)) {
            // a trade request, answered by the trade service
        } else if (market.handle(connection, message)) {
            // an offer request, answered by the market service
        } else if (shops.handle(connection, message)) {
            // a purchase or sale at an NPC, answered by the shop service; the NPC says its line
            shops.say(connection, map.getCell(connection.getAccount().getId()));
        } else if (travel.handle(connection, message)) {
            // a journey with the traveler, answered by the travel service
        } else if (houses.handle(connection, message)) {
            // a house command, answered by the house service
        } else if (store.getGuilds().handle(connection, message)) {
            // a guild request, answered by the guild service
        } else if (store.getFriends().handle(connection, message)) {
            // a friend or ignore request, answered by the friend service
        } else if (store.getMail().handle(connection, message) || store.getReports().handle(connection, message)) {
            // a mail, the mail history or a report request, answered by the mail and report services
        } else if (online.handle(connection, message)) {
            // the players-online query, answered by the online service
        } else if (teleports.handle(connection, message)) {
            // the use of a teleport item, answered by the teleports
        } else if (inventory.handle(connection, message)) {
            // an item request, answered by the inventory service
        } else if (progress.handle(connection, message)) {
            // a progress request, answered by the progress service
        } else if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasSettingsPatch()) {
            connection.getCharacter().setSettings(message.getSettingsUpdate().getSettingsPatch().getSettings());
        } else if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasModeration()) {
            store.getModeration().handle(connection, message.getSettingsUpdate().getModeration(), moderation);
        } else if (message.hasRequest() && message.getRequest().hasDisconnect()) {
            connection.close();
        } else if (message.hasTargetUpdateList() || message.hasClear()) {
            map.handle(connection, message);
        }
    }

    @Override
    public void closed(Connection connection) {
        Long since = entered.remove(connection);
        if (since != null) {
            connection.getCharacter().addPlayTime((System.currentTimeMillis() - since) / 1000);
        }
        map.leave(connection);
        online.leave(connection);
        store.getFriends().leave(connection);
    }

    private static void notice(Connection connection, ServerProto.Notice.Code code) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setNotice(ServerProto.Notice.newBuilder().setCode(code)))
                .build());
    }

    /**
     * The character's quest progress: its completed quests.
     */
    private static ItemPlacements.MapChange completedQuests(Store.Character character) {
        ItemPlacements.MapChange.Builder progress = ItemPlacements.MapChange.newBuilder();
        for (int quest : character.getCompletedQuests()) {
            progress.addEntries(ItemPlacements.MapChange.InventoryEntry.newBuilder().setQuestId(quest).setCount(1)
                    .setState(ItemCounts.InventoryCounter.newBuilder().setCompleted(true)));
        }
        return progress.build();
    }

    /**
     * A key that the store knows, for one of that account's characters, enters the world, unless
     * another character of the account plays in it (the account's id is its player's entity id);
     * anything else is logged out.
     */
    private void connect(Connection connection, ByteString token, String characterName) throws IOException {
        Store.Account account;
        try {
            account = store.accountForLoginKey(connection.getCodec().decrypt(token.toByteArray()));
        } catch (IllegalArgumentException e) {
            account = null;
        }
        Store.Character character = account == null ? null : store.findCharacter(characterName);
        if (character == null || !account.getCharacters().contains(character)) {
            notice(connection, ServerProto.Notice.Code.LOGOUT);
            return;
        }
        if (character.getHomeWorld() != null && character.getWorld() != store.getGlobalWarWorld()) {
            // the global war the character went to is over: it leaves the war before it plays again
            notice(connection, ServerProto.Notice.Code.NOT_IN_GLOBAL_WAR);
            return;
        }
        if (map.playsAnother(account, character)) {
            notice(connection, ServerProto.Notice.Code.MULTI_CLIENT);
            return;
        }
        connection.setAccount(account);
        store.getDeaths().enter(character, connection);
        connection.setCharacter(character);
        entered.put(connection, System.currentTimeMillis());
        firstRun.enter(character);
        // a new character enters the world it logs into first
        if (character.getWorld() == null) {
            character.setWorld(world);
        }
        PlayerPetBuilder player = PlayerPetBuilder.newBuilder()
                .setId(account.getId())
                .setCell(Body.Cell2.newBuilder().setX(SPAWN_X).setY(SPAWN_Y).setZ(0))
                .setFacing(Body.BodyPart.Direction.SOUTH)
                .setSpeed(0.3f)
                .setHealth(character.getHealth())
                .setProfile(character.profile()
                        .setPremium(store.getRecords().getPremium(account).getExpirySeconds() > System.currentTimeMillis() / 1000)
                        .setWorldName(world.getName()))
                .build();
        player = progress.withHelp(character, player);
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setSnapshot(ServerProto.WorldSnapshot.newBuilder()
                                .mergeFrom(inventory.enter(connection, character))
                                .mergeFrom(cosmetics.enter(account, character))
                                .setStartTime(System.currentTimeMillis())
                                .setLevel(Body.Cell2.newBuilder().setX(SPAWN_X).setY(SPAWN_Y).setZ(0))
                                .setPlayerEntity(player)
                                // a character at the global war is told since when it runs
                                .setPauseTime(character.getWorld() == store.getGlobalWarWorld()
                                        ? store.getGlobalWarStart() : 0)
                                .mergeFrom(firstRun.snapshot(character))
                                .mergeFrom(spells.enter(character))
                                .mergeFrom(WorldMusic.enter(SPAWN_MAP))
                                .mergeFrom(store.getGuilds().enter(connection, character))
                                .mergeFrom(parties.enter(connection))
                                .mergeFrom(store.getFriends().snapshot(character))
                                .setInventory(completedQuests(character))
                                .setModerationRole(store.getModeration().roleOf(account))
                                .setGameSettings(character.getSettings())
                                .setStamina(character.getStamina())
                                .setPrey(CaptchaProto.PreyState.newBuilder()
                                        .setMonsterId(PREY_MONSTER)
                                        .setCycleEnd((System.currentTimeMillis() + PREY_CYCLE_MILLIS) / 1000))))
                .build());
        map.enter(connection, player);
        // the player is told its gold, in its entity's profile, whenever it changes, once what
        // changed it is done
        character.watchGold(gold -> goldTeller.execute(() -> {
            try {
                CosmeticsService.sendLook(connection);
            } catch (IOException e) {
                // the player left the world
            }
        }));
        firstRun.welcome(connection);
        store.getStreams().enter(connection, player, map);
        inventory.sendItems(connection);
        chat.enter(connection);
        progress.enter(connection, character);
        collections.enter(connection, store, character);
        shops.enter(connection, character);
        houses.enter(connection, store, character);
        market.enter(connection, character);
        store.getFriends().enter(connection);
        trades.enter(connection);
        online.enter(connection);
        rewards.enter(connection, character);
        accountActions.enter(connection, character);
    }
}
