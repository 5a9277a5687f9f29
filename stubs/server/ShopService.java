// Stands in for the game world server's NPC shops: it places the NPCs of the game data
// (src/main/assets/data/npcs.data) on the world's map and answers what is bought from them and
// sold to them from their offers, the item data's prices (data/items.data) and the character's gold
// and items.
package server;

import app.client.InventoryOps;

import app.data.GameDataProto.NpcDefinition;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.ItemCounts;
import app.proto.ItemProto.ItemStack;
import app.proto.OutfitRequest;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;
import app.proto.Upgrades;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The NPCs of the world's map and their shops. A purchase takes the offer's gold price for each
 * item from the character's gold and puts the items into its backpack; a sale takes the loot stacks
 * and gives their value from the item data. What the character can't pay for is refused with a
 * text.
 */
public class ShopService {

    /** NPC entity ids start here, above the creatures'. */
    static final long NPC_IDS = 2_000_000;
    /**
     * Where the NPCs stand: npc id, x, y (data/npcs.data, data/maps.data map 1). The market keeper
     * (MarketService) stands 13th, so that its entity id is its own.
     */
    static final int[][] PLACEMENTS = {{1, 2, 3}, {2, 1, 1}, {3, 2, 1}, {4, 3, 1}, {5, 1, 2}, {6, 1, 3}, {7, 1, 5},
            {8, 2, 5}, {9, 6, 5}, {10, 3, 5}, {11, 4, 5}, {12, 4, 6}, {13, 6, 6}, {14, 5, 6}, {15, 3, 6}, {16, 7, 5}};

    private final Store store;
    private final InventoryService inventory;
    private final Map<Integer, NpcDefinition> npcs = new LinkedHashMap<>();
    private final Map<Connection, Store.Character> characters = new HashMap<>();
    final NpcServices services = new NpcServices();
    private final WorldNotices notices;

    public ShopService(Store store, InventoryService inventory, WorldNotices notices) {
        this.store = store;
        this.inventory = inventory;
        this.notices = notices;
        for (NpcDefinition npc : DataFile.read(new FileHandle(new File(WorldMap.DATA, "npcs.data")),
                NpcDefinition.getDefaultInstance())) {
            npcs.put(npc.getId(), npc);
        }
    }

    /**
     * The character entering on this connection is told its gold and sees the NPCs.
     */
    public void enter(Connection connection, Store.Character character) throws IOException {
        synchronized (characters) {
            characters.put(connection, character);
        }
        gold(connection, character.getGold());
        for (int i = 0; i < PLACEMENTS.length; i++) {
            int[] placement = PLACEMENTS[i];
            send(connection, GameMessages.ServerEvent.newBuilder()
                    .setEntitySpawn(GameMessages.EntitySpawn.newBuilder().setEntity(PlayerPetBuilder.newBuilder()
                            .setId(NPC_IDS + i + 1)
                            .setCell(Body.Cell2.newBuilder().setX(placement[1]).setY(placement[2]).setZ(0))
                            .setFacing(Body.BodyPart.Direction.SOUTH)
                            .setSpeed(0.5f)
                            .setMount(PlayerPetBuilder.Npc.newBuilder().setTypeId(placement[0]))))
                    .build());
        }
    }

    /**
     * Answers a purchase or a sale of the character on this connection.
     *
     * @return false when the message is none, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character;
        synchronized (characters) {
            character = characters.get(connection);
        }
        if (character == null || !message.hasTaskUpdate()) {
            return false;
        }
        OutfitRequest.TaskUpdate update = message.getTaskUpdate();
        String refusal;
        long goldBefore = character.getGold();
        synchronized (character.getItems()) {
            switch (update.getUpdateCase()) {
                case BUY:
                    refusal = buy(character, update.getBuy());
                    break;
                case SELL_TASK:
                    refusal = sell(character, update.getSellTask());
                    break;
                case REQUEST:
                    refusal = services.request(character, update.getRequest());
                    break;
                case MOUNT_PURCHASE:
                    refusal = services.mount(character, update.getMountPurchase());
                    break;
                case ENTRY:
                    refusal = services.outfit(character, update.getEntry());
                    break;
                case PET_PURCHASE:
                    refusal = services.pet(character, update.getPetPurchase());
                    break;
                case UPGRADE_REQUEST:
                    refusal = NpcServices.upgrade(character, blacksmith().getUpgradeData(), update.getUpgradeRequest(),
                            coins -> store.spendCoins(connection.getAccount(), coins));
                    break;
                case HERB_UPGRADE:
                    refusal = NpcServices.herb(character, update.getHerbUpgrade());
                    break;
                case START_TASK:
                    refusal = services.task(character, npc(update.getStartTask().getMountId()).getTask(),
                            update.getStartTask());
                    if (refusal == null) {
                        // the task's progress starts: nothing collected yet (a task taken again, afresh)
                        character.getItems().delivered.remove((int) update.getStartTask().getTaskId());
                        character.getCompletedQuests().remove((int) update.getStartTask().getTaskId());
                        send(connection, GameMessages.ServerEvent.newBuilder().setTileCounts(GameMessages.TileCounts.newBuilder()
                                .setCount((int) update.getStartTask().getTaskId())
                                .setCounter(ItemCounts.InventoryCounter.newBuilder().setItemsCount(0))).build());
                    }
                    // the result answers the client's pending task request
                    connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                            .setSync(SyncProto.SyncMessage.newBuilder().setTaskResult(SyncProto.TaskResult.newBuilder()
                                    .setCode(refusal == null ? SyncProto.TaskResult.ErrorCode.SUCCESSFUL
                                            : SyncProto.TaskResult.ErrorCode.OTHER_ERROR)))).build());
                    break;
                case OUTFIT_REQUEST:
                    refusal = NpcServices.bless(character, update.getOutfitRequest());
                    break;
                default:
                    return false;
            }
        }
        if (refusal != null) {
            send(connection, GameMessages.ServerEvent.newBuilder()
                    .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal)).build());
        }
        gold(connection, character.getGold() - goldBefore);
        if (character.getGold() > goldBefore) {
            notices.count(connection, 0, character.getGold() - goldBefore);
        }
        inventory.sendItems(connection);
        return true;
    }

    /**
     * The NPC nearest the player within talking range that has a line in the game data, its first stage's text, says it over its head: one text
     * (chain) per NPC, a new line taking the place of the last. Nothing in the protocol ends it.
     */
    public void say(Connection connection, Body.Cell2 player) throws IOException {
        int nearest = -1;
        int distance = NpcDialogs.TALK_RANGE + 1;
        for (int i = 0; player != null && i < PLACEMENTS.length; i++) {
            int far = Math.max(Math.abs(PLACEMENTS[i][1] - player.getX()), Math.abs(PLACEMENTS[i][2] - player.getY()));
            if (far < distance && npcs.get(PLACEMENTS[i][0]).getStagesCount() > 0) {
                nearest = i;
                distance = far;
            }
        }
        if (nearest >= 0) {
            send(connection, GameMessages.ServerEvent.newBuilder().setEntityJoined(GameMessages.EntityJoined.newBuilder()
                    .setChainId(nearest + 1).setEntityId(NPC_IDS + nearest + 1)
                    .setText(npcs.get(PLACEMENTS[nearest][0]).getStages(0).getDefaultText())
                    .setColor(Color.rgba8888(Color.WHITE))).build());
        }
    }

    /** The NPC of the game data that stands as that entity. */
    NpcDefinition npc(long entityId) {
        int index = (int) (entityId - NPC_IDS - 1);
        return index < 0 || index >= PLACEMENTS.length ? NpcDefinition.getDefaultInstance() : npcs.get(PLACEMENTS[index][0]);
    }

    /** The blacksmith of the game data (an upgrade request names no NPC). */
    NpcDefinition blacksmith() {
        for (NpcDefinition npc : npcs.values()) {
            if (npc.getBlacksmith()) {
                return npc;
            }
        }
        return NpcDefinition.getDefaultInstance();
    }

    /** The offer of an NPC's shop for that item, or null when no NPC sells it. */
    Upgrades.Entry.Offer offer(int itemId) {
        for (NpcDefinition npc : npcs.values()) {
            for (Upgrades.Entry.Offer offer : npc.getShop().getOffersList()) {
                if (offer.getItemId() == itemId) {
                    return offer;
                }
            }
        }
        return null;
    }

    /**
     * Buys the amount of the item for the offer's gold price and cost items each (taken from the
     * backpack's stacks of their type), onto a backpack stack of the item or into the first free slot.
     *
     * @return null when done, else the refusal's text
     */
    String buy(Store.Character character, OutfitRequest.BuyRequest request) {
        Upgrades.Entry.Offer offer = offer(request.getItemId());
        if (offer == null || request.getAmount() < 1) {
            return "Not possible.";
        }
        long price = (long) offer.getGoldCost() * request.getAmount();
        if (price > character.getGold()) {
            return "Not enough gold.";
        }
        TreeMap<Integer, ItemStack> backpack = character.getItems().backpack;
        int costItems = offer.getCost().getAmount() * request.getAmount();
        if (InventoryOps.countItemsOfType(offer.getCost().getType(), backpack.values()) < costItems) {
            return "Not enough items.";
        }
        for (Integer costSlot : new ArrayList<>(backpack.keySet())) {
            ItemStack stack = backpack.get(costSlot);
            if (costItems > 0 && stack.getItemId() == offer.getCost().getType()) {
                int taken = Math.min(costItems, stack.getCount());
                if (taken == stack.getCount()) {
                    backpack.remove(costSlot);
                } else {
                    InventoryService.put(backpack, costSlot, InventoryService.stack(stack.getItemId(), stack.getCount() - taken));
                }
                costItems -= taken;
            }
        }
        int slot = 0;
        while (backpack.containsKey(slot) && backpack.get(slot).getItemId() != request.getItemId()) {
            slot++;
        }
        ItemStack there = backpack.get(slot);
        int count = request.getAmount() + (there == null ? 0 : there.getCount());
        InventoryService.put(backpack, slot, InventoryService.stack(request.getItemId(), count));
        character.setGold(character.getGold() - price);
        return null;
    }

    /**
     * Sells the loot stacks for the item data's value each; an item without a sell price is not
     * bought.
     *
     * @return null when done, else the refusal's text
     */
    String sell(Store.Character character, OutfitRequest.SellTask task) {
        TreeMap<Integer, ItemStack> loot = character.getItems().loot;
        long gold = 0;
        for (ItemStack sold : task.getItems().getItemList()) {
            ItemStack stack = loot.get(sold.getInstanceId());
            if (stack == null || stack.getItemId() != sold.getItemId()
                    || InventoryService.definition(sold.getItemId()).getSellPrice() <= 0) {
                return "You can't sell this.";
            }
            gold += InventoryService.definition(stack.getItemId()).getBaseValue() * stack.getCount();
        }
        for (ItemStack sold : task.getItems().getItemList()) {
            loot.remove(sold.getInstanceId());
        }
        character.setGold(character.getGold() + gold);
        return null;
    }

    private static void gold(Connection connection, long amount) throws IOException {
        if (amount == 0) {
            return;
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setSync(SyncProto.SyncMessage.newBuilder()
                                .setGoldGain(SyncProto.GoldGain.newBuilder().setAmount((int) amount))))
                .build());
    }

    private static void send(Connection connection, GameMessages.ServerEvent event) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(event)).build());
    }
}
