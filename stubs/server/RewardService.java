// Stands in for a game world server's rewards and events: each character's daily login reward
// (the items of data/items.data that carry a login_reward) and its reset after a rewarded ad, the
// starter packs (data/starter_packs.data) offered on a protection zone, the
// world's map events (data/worlds.data) bought with the account's coins, fishing at a map cell
// whose tile has fish and the exchange at a cell whose tile has one (the camp fire; data/tiles.data
// item_properties).
package server;

import app.audio.SoundCatalog;
import app.data.ItemDefs.ItemRecord;
import app.data.GameDataProto.EntityDefinition;
import app.data.GameDataProto.MapInfo;
import app.data.MapChangeModule.MapChangeCollection;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.model.ItemData;
import app.proto.ActionMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.EventRequest.MapEventInfo;
import app.proto.PlayerStateHolder.DailyRewardState;
import app.proto.ServerProto;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import events.MapEventData.MapEvent;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import game.hero.StarterPackProto;
import events.MapEventData.MapEventCatalog;

/**
 * Answers a world connection's reward, map event and fishing requests from what the Store keeps.
 *
 * <p>Daily reward: each day the character enters the world it has a reward to collect. Its login
 * points count the days played in a row (a day missed starts them again at 1). It collects one
 * reward a day whose required points its login points reach, a reward claimable once only once;
 * a rewarded ad resets today's collection once every 24 hours.
 *
 * <p>Starter packs: a player who steps onto a protection zone, where the starter reward opens, is
 * offered each pack of the data with its days of premium.
 *
 * <p>Map events: the world runs each event on its schedule (data/worlds.data first_run_minutes); an
 * event that ran can be bought again with coins for its price while it cools down; bought, it runs
 * an hour and cools down a day after.
 *
 * <p>Fishing: using a cell next to the player whose tile has fish starts the reel; handing in the
 * catch puts a fish in the backpack.
 *
 * <p>Exchange: using a cell next to the player whose tile has an exchange holds it; completing the
 * exchange turns one item of the step's from_image (an item id) into one of its to_image, the steps
 * taken in turn, and releases the hold.
 */
public class RewardService {

    static final long RESET_MILLIS = 24 * 60 * 60 * 1000L;
    static final long EVENT_MILLIS = 60 * 60 * 1000L;
    static final long EVENT_COOLDOWN_MILLIS = 24 * 60 * 60 * 1000L;
    /** The catch: data/items.data item 444. */
    static final int FISH_ITEM = 444;

    /**
     * What the Store keeps: each character's daily reward state and each world's map events.
     */
    public static class Records {
        private final Map<Store.Character, DailyRewardState> daily = new HashMap<>();
        private final Map<Store.World, Map<Integer, MapEventInfo>> events = new HashMap<>();

        public synchronized DailyRewardState getDaily(Store.Character character) {
            return daily.getOrDefault(character, DailyRewardState.getDefaultInstance());
        }

        public synchronized void setDaily(Store.Character character, DailyRewardState state) {
            daily.put(character, state);
        }

        /**
         * @return the world's map events that ran, by event id
         */
        public synchronized Map<Integer, MapEventInfo> getEvents(Store.World world) {
            return events.computeIfAbsent(world, w -> new LinkedHashMap<>());
        }

        /**
         * The event ran until the time (milliseconds); it cools down a day after.
         */
        public synchronized void eventRan(Store.World world, int eventId, long endedMillis) {
            getEvents(world).put(eventId, MapEventInfo.newBuilder().setEventId(eventId)
                    .setActiveUntil(endedMillis / 1000)
                    .setCooldownEnd((endedMillis + EVENT_COOLDOWN_MILLIS) / 1000).build());
        }
    }

    private final Store store;
    private final Store.World world;
    private final InventoryService inventory;
    private final WorldMap map;
    private final Map<Integer, ItemRecord> rewards = new HashMap<>();
    private final Map<Integer, MapEvent> events = new HashMap<>();
    private final Map<Integer, EntityDefinition> tiles = new HashMap<>();
    private final MapInfo mapInfo;
    private final StarterPackProto.Offer starterPacks;
    /** When the world started, from which its map events run on their schedule. */
    private final long started = System.currentTimeMillis();
    /** The tile each connection's player fishes at. */
    private final Map<Connection, Integer> fishing = new HashMap<>();
    /** The tile each connection's player holds for an exchange, and the exchange step it is at. */
    private final Map<Connection, Integer> exchanging = new HashMap<>();
    private final Map<Connection, Integer> steps = new HashMap<>();

    public RewardService(Store store, Store.World world, InventoryService inventory, WorldMap map) {
        this.store = store;
        this.world = world;
        this.inventory = inventory;
        this.map = map;
        for (ItemRecord item : read("items.data", ItemRecord.getDefaultInstance())) {
            if (item.hasLoginReward()) {
                rewards.put(item.getId(), item);
            }
        }
        for (MapEventCatalog catalog : read("worlds.data", MapEventCatalog.getDefaultInstance())) {
            for (MapEvent event : catalog.getEventsList()) {
                events.put(event.getId(), event);
            }
        }
        for (EntityDefinition tile : read("tiles.data", EntityDefinition.getDefaultInstance())) {
            tiles.put(tile.getId(), tile);
        }
        MapInfo found = null;
        for (MapInfo info : read("maps.data", MapInfo.getDefaultInstance())) {
            if (info.getId() == WorldServer.SPAWN_MAP) {
                found = info;
            }
        }
        mapInfo = found;
        StarterPackProto.Offer.Builder offer = StarterPackProto.Offer.newBuilder();
        for (MapChangeCollection pack : read("starter_packs.data", MapChangeCollection.getDefaultInstance())) {
            offer.addPacks(StarterPackProto.Offer.PackEntry.newBuilder().setPackId(pack.getId())
                    .setPremiumDays(pack.getPremiumDays()));
        }
        starterPacks = offer.build();
        map.watchSteps(this::offerStarterPacks);
    }

    private void offerStarterPacks(Connection connection, Body.Cell2 cell) {
        if (!map.inZone(cell)) {
            return;
        }
        try {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setStarterPack(starterPacks)).build());
        } catch (IOException e) {
            // the player left the world
        }
    }

    private static <M extends com.google.protobuf.Message> Iterable<M> read(String name, M prototype) {
        return DataFile.read(new FileHandle(new File(WorldMap.DATA, name)), prototype);
    }

    /** The day (UTC) of the time in milliseconds. */
    private static long day(long millis) {
        return millis / (24 * 60 * 60 * 1000L);
    }

    /**
     * The character enters the world: on a day it has not played yet it gains a login point (or
     * starts again at 1 after a day missed) and a reward to collect; it is told its state, and a
     * character that played on an earlier day sees the daily reward button glow.
     */
    public void enter(Connection connection, Store.Character character) throws IOException {
        Records records = store.getRewardRecords();
        long now = System.currentTimeMillis();
        boolean again;
        synchronized (records) {
            DailyRewardState state = records.getDaily(character);
            long days = day(now) - day(state.getLastLogin());
            again = state.getLastLogin() != 0 && days > 0;
            if (state.getLastLogin() == 0 || days > 0) {
                state = state.toBuilder()
                        .setLoginPoints(state.getLastLogin() != 0 && days == 1 ? state.getLoginPoints() + 1 : 1)
                        .setDaysPlayed(state.getDaysPlayed() + 1)
                        .setCollected(false)
                        .setLastLogin(now).build();
            }
            records.setDaily(character, state);
        }
        sendDaily(connection, character);
        if (again) {
            // a new day's reward is due to a character that played before: its button glows
            WorldNotices.glow(connection, ButtonId.DAILY_REWARD_BUTTON_ID);
        }
    }

    /**
     * @return false when the message is none of these requests, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character == null) {
            return false;
        }
        if (message.hasClientRequest() && message.getClientRequest().hasClaimRequest()) {
            answer(connection, collect(connection, character, message.getClientRequest().getClaimRequest().getItemId()));
            sendDaily(connection, character);
        } else if (message.hasClientRequest() && message.getClientRequest().hasDailyRewardRequest()) {
            answer(connection, reset(character));
            sendDaily(connection, character);
        } else if (message.hasTargetUpdateList() && message.getTargetUpdateList().hasTarget()) {
            sendEvents(connection);
        } else if (message.hasTargetUpdateList() && message.getTargetUpdateList().hasPurchase()) {
            answer(connection, buy(connection, message.getTargetUpdateList().getPurchase()));
            sendEvents(connection);
        } else if (message.hasTargetUpdateList() && message.getTargetUpdateList().hasKind()) {
            Integer tile = fishing.remove(connection);
            if (tile != null) {
                inventory.give(connection, character, InventoryService.stack(FISH_ITEM, 1));
                WorldNotices.sound(connection, SoundCatalog.CATCH_SOUND);
            }
            // the line comes out of the water
            sendFishing(connection, 0, 0);
        } else if (message.hasTargetUpdateList() && message.getTargetUpdateList().hasCompletion()) {
            exchange(connection, character);
        } else if (message.hasTargetUpdateList() && message.getTargetUpdateList().getTileCount() > 0) {
            return fish(connection, message.getTargetUpdateList().getTile(0).getCell());
        } else {
            return false;
        }
        return true;
    }

    /**
     * The reward goes into the backpack once its login points are reached, one a day.
     *
     * @return null when given, else the refusal's text
     */
    private String collect(Connection connection, Store.Character character, int itemId) throws IOException {
        Records records = store.getRewardRecords();
        ItemRecord reward = rewards.get(itemId);
        synchronized (records) {
            DailyRewardState state = records.getDaily(character);
            if (reward == null) {
                return "There is no such reward.";
            }
            if (state.getCollected()) {
                return "Today's reward is collected. The next is due tomorrow.";
            }
            if (state.getLoginPoints() < reward.getLoginReward().getRequiredPoints()) {
                return "This reward is due at " + reward.getLoginReward().getRequiredPoints() + " login points.";
            }
            if (reward.getLoginReward().getClaimableOnce() && state.getCollectedIdsList().contains(itemId)) {
                return "This reward was collected already.";
            }
            DailyRewardState.Builder collected = state.toBuilder().setCollected(true);
            if (reward.getLoginReward().getClaimableOnce()) {
                collected.addCollectedIds(itemId);
            }
            records.setDaily(character, collected.build());
        }
        inventory.give(connection, character, InventoryService.stack(itemId, 1));
        return null;
    }

    /**
     * After the rewarded ad: today's reward can be collected again, once every 24 hours.
     *
     * @return null when reset, else the refusal's text
     */
    private String reset(Store.Character character) {
        Records records = store.getRewardRecords();
        long now = System.currentTimeMillis();
        synchronized (records) {
            DailyRewardState state = records.getDaily(character);
            if (!state.getCollected()) {
                return "Today's reward is not collected yet.";
            }
            if (state.getResetTime() > now / 1000) {
                return "The reset is not ready yet.";
            }
            records.setDaily(character, state.toBuilder().setCollected(false)
                    .setResetTime((now + RESET_MILLIS) / 1000).build());
        }
        return null;
    }

    /**
     * An event that ran and cools down is bought for its price in coins: it runs again at once.
     *
     * @return null when bought, else the refusal's text
     */
    private String buy(Connection connection, EventRequest.MapEventPurchaseRequest purchase) {
        MapEvent event = events.get(purchase.getEventId());
        Records records = store.getRewardRecords();
        long now = System.currentTimeMillis();
        synchronized (records) {
            runScheduled(records);
            MapEventInfo info = records.getEvents(world).get(purchase.getEventId());
            if (event == null || event.getPrice() <= 0 || purchase.getPrice() != event.getPrice()) {
                return "This event is not for sale.";
            }
            if (info == null || info.getActiveUntil() > now / 1000 || info.getCooldownEnd() <= now / 1000) {
                return "This event can't be bought now.";
            }
            if (!store.spendCoins(connection.getAccount(), event.getPrice())) {
                return "You don't have enough coins.";
            }
            records.eventRan(world, event.getId(), now + EVENT_MILLIS);
        }
        return null;
    }

    /**
     * A cell next to the player whose tile has fish: the player fishes there; one whose tile has an
     * exchange: the player holds it for the exchange.
     *
     * @return false when the cell has neither, for another service to answer its use
     */
    private boolean fish(Connection connection, Body.Cell2 at) throws IOException {
        Body.Cell2 cell = map.getCell(connection.getAccount().getId());
        if (cell == null || at.getX() < 0 || at.getY() < 0 || at.getX() >= mapInfo.getWidth()
                || at.getY() >= mapInfo.getHeight()) {
            return false;
        }
        int tile = mapInfo.getTiles(at.getY() * mapInfo.getWidth() + at.getX());
        EntityDefinition definition = tiles.get(tile);
        if (!definition.getItemProperties().hasFish() && !definition.getItemProperties().hasExchange()
                || Math.abs(at.getX() - cell.getX()) > 1 || Math.abs(at.getY() - cell.getY()) > 1) {
            return false;
        }
        if (definition.getItemProperties().hasExchange()) {
            exchanging.put(connection, tile);
            sendFishing(connection, tile, 0);
            return true;
        }
        fishing.put(connection, tile);
        int kinds = definition.getItemProperties().getFish().getSprites().getSpriteInfoCount();
        sendFishing(connection, tile, (int) (Math.random() * kinds));
        return true;
    }

    /**
     * The held exchange completes its step: one item of the step's from_image is taken from the
     * backpack and one of its to_image given; the hold is released.
     */
    private void exchange(Connection connection, Store.Character character) throws IOException {
        Integer tile = exchanging.remove(connection);
        if (tile != null) {
            ItemData.Item.Action action = tiles.get(tile).getItemProperties().getExchange().getAction();
            int step = steps.getOrDefault(connection, 0);
            steps.put(connection, (step + 1) % action.getRequirementCount());
            ItemData.Item.Action.Requirement requirement = action.getRequirement(step);
            boolean taken;
            synchronized (character.getItems()) {
                taken = ItemMarket.take(character.getItems().backpack,
                        InventoryService.stack(requirement.getFromImage(), 1), 1);
            }
            if (taken) {
                inventory.give(connection, character, InventoryService.stack(requirement.getToImage(), 1));
                WorldNotices.sound(connection, SoundCatalog.EXCHANGE_SOUND);
            }
        }
        // the hold ends
        sendFishing(connection, 0, 0);
    }

    private void sendDaily(Connection connection, Store.Character character) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setDailyReward(store.getRewardRecords().getDaily(character))).build());
    }

    /**
     * Runs the map events that data/worlds.data schedules: an event's latest run by its schedule
     * (an hour, then a day's cooldown, again and again from its first run) counts, unless a later
     * one was bought. The caller holds the records' lock.
     */
    private void runScheduled(Records records) {
        long now = System.currentTimeMillis();
        long cycle = EVENT_MILLIS + EVENT_COOLDOWN_MILLIS;
        for (MapEvent event : events.values()) {
            long first = started + event.getFirstRunMinutes() * 60_000L;
            if (!event.hasFirstRunMinutes() || first > now) {
                continue;
            }
            long end = first + (now - first) / cycle * cycle + EVENT_MILLIS;
            MapEventInfo ran = records.getEvents(world).get(event.getId());
            if (ran == null || ran.getActiveUntil() < end / 1000) {
                records.eventRan(world, event.getId(), end);
            }
        }
    }

    private void sendEvents(Connection connection) throws IOException {
        ServerProto.MapEventList.Builder list = ServerProto.MapEventList.newBuilder();
        synchronized (store.getRewardRecords()) {
            runScheduled(store.getRewardRecords());
            list.addAllEvents(store.getRewardRecords().getEvents(world).values());
        }
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setMapEvents(list)).build());
    }

    private void sendFishing(Connection connection, int tile, int fish) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setFishing(ServerProto.FishingSpot.newBuilder().setTileId(tile).setFish(fish))).build());
    }

    /** A refusal's text goes to the client, which shows it as a notification. */
    private static void answer(Connection connection, String refusal) throws IOException {
        if (refusal != null) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setEvent(GameMessages.ServerEvent.newBuilder()
                            .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal)))).build());
        }
    }
}
