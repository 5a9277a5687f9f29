// Stands in for the game world server's item keeping: each character's backpack, equipment, loot
// and bank, changed by the item requests of the inventory and bank windows and sent back to the
// client as world updates.
package server;

import app.client.EquipSlotIndex;
import app.data.ItemDefs.ItemRecord;
import app.data.MapChangeModule.MapChangeCollection;
import app.equipment.Equipment.Placement;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemCounts;
import app.proto.ItemProto;
import app.proto.ItemProto.ItemStack;
import app.proto.OutfitRequest;
import app.proto.ServerProto;
import app.proto.WorldState;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Answers the item requests of a world connection from the items the store keeps for its character.
 */
public class InventoryService {

    /** The item definitions of the client's data (src/main/assets/data/items.data). */
    static final String ITEMS_FILE = "src/main/assets/data/items.data";
    /** Items of data/items.data that a new character carries. */
    static final int SWORD = 1;
    static final int APPLE = 2;
    static final int TELEPORT_SCROLL = 3;
    static final int KNIGHT_HELMET = 4;
    static final int RAT_CARD = 5;

    private static Map<Integer, ItemRecord> definitions;
    private static Map<Integer, MapChangeCollection> quests;

    private final Map<Connection, Store.Character> characters = new HashMap<>();

    /**
     * A character's items. Every stack's slot is its place in its container, and so is its
     * instance id, by which the client keys the stacks it is sent.
     */
    public static class Items {
        final TreeMap<Integer, ItemStack> backpack = new TreeMap<>();
        final TreeMap<Integer, ItemStack> loot = new TreeMap<>();
        final TreeMap<Integer, ItemStack> bank = new TreeMap<>();
        final EnumMap<Placement.Slot, ItemStack> equipment = new EnumMap<>(Placement.Slot.class);
        /** The album ids of the collectibles added to the album. */
        final Set<Integer> album = new TreeSet<>();
        /** The items delivered to each item quest or task, by quest id. */
        final Map<Integer, Integer> delivered = new HashMap<>();

        /**
         * What a new character carries: a sword, apples, teleport scrolls, a knight helmet and a
         * rat card.
         */
        Items() {
            put(backpack, 0, stack(SWORD, 1));
            put(backpack, 1, stack(APPLE, 5));
            put(backpack, 2, stack(TELEPORT_SCROLL, 3));
            put(backpack, 3, stack(KNIGHT_HELMET, 1));
            put(backpack, 4, stack(RAT_CARD, 1));
        }

        public Set<Integer> getAlbum() {
            return album;
        }

        public Map<Integer, ItemStack> getBackpack() {
            return backpack;
        }

        public Map<Integer, ItemStack> getLoot() {
            return loot;
        }

        public Map<Integer, ItemStack> getBank() {
            return bank;
        }

        public Map<Placement.Slot, ItemStack> getEquipment() {
            return equipment;
        }
    }

    static ItemStack stack(int itemId, int count) {
        return ItemStack.newBuilder().setItemId(itemId).setCount(count).build();
    }

    /** Puts the stack at the slot, the slot also being its instance id. */
    static void put(TreeMap<Integer, ItemStack> container, int slot, ItemStack stack) {
        container.put(slot, stack.toBuilder().setSlot(slot).setInstanceId(slot).build());
    }

    static synchronized ItemRecord definition(int itemId) {
        if (definitions == null) {
            definitions = new HashMap<>();
            for (ItemRecord record : DataFile.read(new FileHandle(new File(ITEMS_FILE)), ItemRecord.getDefaultInstance())) {
                definitions.put(record.getId(), record);
            }
        }
        return definitions.getOrDefault(itemId, ItemRecord.getDefaultInstance());
    }

    static synchronized MapChangeCollection quest(int questId) {
        if (quests == null) {
            quests = new HashMap<>();
            for (MapChangeCollection quest : DataFile.read(new FileHandle(new File(WorldMap.DATA, "quests.data")),
                    MapChangeCollection.getDefaultInstance())) {
                quests.put(quest.getId(), quest);
            }
        }
        return quests.getOrDefault(questId, MapChangeCollection.getDefaultInstance());
    }

    /**
     * The equipment panel's place of a worn item, as the client lays the slots out.
     */
    static int equipmentIndex(Placement.Slot slot) {
        return EquipSlotIndex.slotIndex(slot);
    }

    /**
     * The snapshot's item parts for the character entering the world on this connection.
     */
    public ServerProto.WorldSnapshot enter(Connection connection, Store.Character character) {
        synchronized (characters) {
            characters.put(connection, character);
        }
        return ServerProto.WorldSnapshot.newBuilder()
                .setItems(list(character.getItems().backpack))
                .setOtherItems(list(character.getItems().bank))
                .setCombat(equipment(character.getItems()))
                .build();
    }

    private static ItemProto.ItemList list(TreeMap<Integer, ItemStack> container) {
        return ItemProto.ItemList.newBuilder().addAllItem(container.values()).build();
    }

    private static WorldState.Combat equipment(Items items) {
        WorldState.Combat.Builder combat = WorldState.Combat.newBuilder();
        for (Map.Entry<Placement.Slot, ItemStack> worn : items.equipment.entrySet()) {
            combat.addAttackers(worn.getValue().toBuilder().setSlot(equipmentIndex(worn.getKey()))
                    .setInstanceId(equipmentIndex(worn.getKey())));
        }
        return combat.build();
    }

    /**
     * Answers an item request of the character on this connection.
     *
     * @return false when the message is no item request, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character;
        synchronized (characters) {
            character = characters.get(connection);
        }
        if (character == null) {
            return false;
        }
        Items items = character.getItems();
        String refusal;
        synchronized (items) {
            if (message.hasTaskUpdate() && message.getTaskUpdate().hasTransferItem()) {
                // the bank's items are asked for, or moved with the backpack's
                refusal = transferBank(items, message.getTaskUpdate().getTransferItem());
            } else if (message.hasClientRequest()) {
                refusal = request(items, character, message.getClientRequest());
                if (refusal == null && !isItemRequest(message.getClientRequest())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (refusal == null && message.hasClientRequest() && message.getClientRequest().hasStackChange()) {
            sendProgress(connection, character, items, message.getClientRequest().getStackChange().getItemType());
        } else if (refusal == null && message.hasClientRequest() && message.getClientRequest().hasItemAction()) {
            sendProgress(connection, character, items, message.getClientRequest().getItemAction().getTaskId());
        }
        if (refusal != null && !refusal.isEmpty()) {
            // the client shows a server's text as a notification
            send(connection, GameMessages.ServerEvent.newBuilder()
                    .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal)).build());
        }
        sendItems(connection, items);
        return true;
    }

    /**
     * Sends the items of the character on this connection as they stand, the loot among them,
     * which the snapshot does not carry.
     */
    public void sendItems(Connection connection) throws IOException {
        Store.Character character;
        synchronized (characters) {
            character = characters.get(connection);
        }
        sendItems(connection, character.getItems());
    }

    static void sendItems(Connection connection, Items items) throws IOException {
        send(connection, GameMessages.ServerEvent.newBuilder().setUpdate(update(items)).build());
    }

    /** The character's items as they stand: backpack, bank, worn items and loot. */
    static GameMessages.Update update(Items items) {
        synchronized (items) {
            return GameMessages.Update.newBuilder()
                    .setItems(list(items.backpack))
                    .setOtherItems(list(items.bank))
                    .setCombat(equipment(items))
                    .setLoot(list(items.loot))
                    .build();
        }
    }

    private static boolean isItemRequest(ActionMessages.ClientRequest request) {
        switch (request.getRequestCase()) {
            case EQUIP_ACTION:
            case EQUIP:
            case USE_ITEM:
            case TRADE:
            case PICK_UP_ALL:
            case DESTROY:
            case DROP:
            case ITEM_REQUEST:
            case STACK_CHANGE:
            case ITEM_ACTION:
            case SELECT_REQUEST:
                return true;
            default:
                return false;
        }
    }

    private static void send(Connection connection, GameMessages.ServerEvent event) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(event)).build());
    }

    /**
     * @return null when done, else the text that the refusal is told with ("" for none)
     */
    private static String request(Items items, Store.Character character, ActionMessages.ClientRequest request) {
        switch (request.getRequestCase()) {
            case EQUIP_ACTION:
                if (request.getEquipAction().hasEquip()) {
                    return equip(items, character, request.getEquipAction().getEquip());
                }
                return unequip(items, Placement.Slot.forNumber(request.getEquipAction().getUnequip().getEquipSlot()),
                        request.getEquipAction().getUnequip().getBackpackSlot());
            case EQUIP:
                return unequip(items, request.getEquip().getSpec().getSlotType(), request.getEquip().getSpec().getSlot());
            case USE_ITEM:
                return use(items, request.getUseItem().getItem());
            case TRADE:
                return transfer(containerOf(items, request.getTrade().getFrom()),
                        containerOf(items, request.getTrade().getTo()), request.getTrade().getOrder());
            case PICK_UP_ALL:
                return pickUpAll(items);
            case DESTROY:
                items.loot.clear();
                return null;
            case DROP:
                return items.loot.remove(request.getDrop().getItem().getInstanceId()) == null ? "" : null;
            case ITEM_REQUEST:
                return addToAlbum(items, request.getItemRequest());
            case STACK_CHANGE:
                return deliver(items, request.getStackChange(), request.getStackChange().getItemType());
            case ITEM_ACTION:
                return deliver(items, request.getItemAction(), request.getItemAction().getTaskId());
            case SELECT_REQUEST:
                return sort(items, request.getSelectRequest());
            default:
                return null;
        }
    }

    /** The backpack, the loot, or null for the trash. */
    private static TreeMap<Integer, ItemStack> containerOf(Items items, ItemProto.Container.ContainerType type) {
        switch (type) {
            case BACKPACK:
                return items.backpack;
            case LOOT:
                return items.loot;
            default:
                return null;
        }
    }

    /**
     * Wears the backpack stack at the slot; what the slot held before takes its place in the
     * backpack. An item of a higher level than the character's is refused.
     */
    static String equip(Items items, Store.Character character, ActionMessages.EquipAction.Equip equip) {
        ItemStack stack = items.backpack.get(equip.getSlot());
        if (stack == null) {
            return "";
        }
        ItemRecord definition = definition(stack.getItemId());
        int level = definition.getClassRequirement().getRequiredLevel();
        if (level > character.getLevel()) {
            return "You need level " + level + " to equip " + definition.getName().getEnglish() + ".";
        }
        Placement.Slot slot = definition.getEquipInfo().getSlot();
        items.backpack.remove(equip.getSlot());
        ItemStack worn = items.equipment.put(slot, stack.toBuilder().setCount(1).build());
        if (stack.getCount() > 1) {
            put(items.backpack, equip.getSlot(), stack.toBuilder().setCount(stack.getCount() - 1).build());
        } else if (worn != null) {
            put(items.backpack, equip.getSlot(), worn);
        }
        return null;
    }

    /** Puts the item worn in the slot into the backpack slot, which must be free. */
    static String unequip(Items items, Placement.Slot slot, int backpackSlot) {
        ItemStack worn = items.equipment.get(slot);
        if (worn == null || items.backpack.containsKey(backpackSlot)) {
            return "";
        }
        items.equipment.remove(slot);
        put(items.backpack, backpackSlot, worn);
        return null;
    }

    /** Using an item takes one from its backpack stack. */
    static String use(Items items, ItemStack used) {
        ItemStack stack = items.backpack.get(used.getSlot());
        if (stack == null || stack.getItemId() != used.getItemId()) {
            return "";
        }
        if (stack.getCount() > used.getCount()) {
            put(items.backpack, used.getSlot(), stack.toBuilder().setCount(stack.getCount() - used.getCount()).build());
        } else {
            items.backpack.remove(used.getSlot());
        }
        return null;
    }

    /**
     * Carries out a trade order between two containers (null for the trash): each entry moves the
     * stack of its instance id to its slot, where it is merged with what lies there.
     */
    static String transfer(TreeMap<Integer, ItemStack> from, TreeMap<Integer, ItemStack> to, ItemProto.TradeOrder order) {
        if (to != null && order.hasSplit()) {
            return split(to, order.getSplit());
        }
        if (to != null && order.hasMerge()) {
            return merge(to, order.getMerge());
        }
        if (from == null || !order.hasContainer()) {
            return "";
        }
        for (ItemProto.TradeOrder.ContainerOp.Entry entry : order.getContainer().getEntryList()) {
            ItemStack moved = from.get(entry.getItem().getInstanceId());
            if (moved == null || moved.getItemId() != entry.getItem().getItemId()) {
                return "";
            }
            from.remove(entry.getItem().getInstanceId());
            if (to != null) {
                ItemStack there = to.get(entry.getSlot());
                int count = moved.getCount() + (there == null ? 0 : there.getCount());
                put(to, entry.getSlot(), moved.toBuilder().setCount(count).build());
            }
        }
        return null;
    }

    /** A collectible of the backpack leaves it for the album. */
    static String addToAlbum(Items items, ActionMessages.ItemRequest request) {
        ItemStack stack = items.backpack.get((int) request.getInstanceId());
        ItemRecord definition = definition(request.getTypeId());
        if (stack == null || stack.getItemId() != request.getTypeId() || !definition.getCollectible()) {
            return "";
        }
        items.backpack.remove((int) request.getInstanceId());
        items.album.add(definition.getDefId());
        return null;
    }

    /** Sorts the backpack, the loot or the bank (a house vault is the house service's). */
    static String sort(Items items, ActionMessages.SelectRequest select) {
        switch (select.getSpec()) {
            case BACKPACK:
                sort(items.backpack, select.getCategory());
                return null;
            case LOOT:
                sort(items.loot, select.getCategory());
                return null;
            case BANK:
                sort(items.bank, select.getCategory());
                return null;
            default:
                return "";
        }
    }

    /**
     * Sorts the container's stacks into its first slots: those of the item data's category of the
     * name sent first, then by category and item.
     */
    static void sort(TreeMap<Integer, ItemStack> container, ItemProto.Category.CategoryType category) {
        java.util.List<ItemStack> stacks = new java.util.ArrayList<>(container.values());
        stacks.sort(java.util.Comparator.comparing((ItemStack stack) -> !definition(stack.getItemId()).getCategory().name()
                .equals(category.name())).thenComparing(stack -> definition(stack.getItemId()).getCategory().getNumber())
                .thenComparing(ItemStack::getItemId));
        container.clear();
        for (ItemStack stack : stacks) {
            put(container, container.size(), stack);
        }
    }

    /**
     * Items of the bank, the backpack or the loot are delivered to the item quest or task that
     * collects them, up to the count it asks for.
     */
    static String deliver(Items items, ActionMessages.ItemAction delivery, int questId) {
        MapChangeCollection quest = quest(questId);
        TreeMap<Integer, ItemStack> container = delivery.hasStoreItem() ? items.bank
                : delivery.hasLootItem() ? items.loot : items.backpack;
        ItemStack given = delivery.hasStoreItem() ? delivery.getStoreItem()
                : delivery.hasLootItem() ? delivery.getLootItem() : delivery.getBackpackItem();
        ItemStack stack = container.get(given.getInstanceId());
        int done = items.delivered.getOrDefault(quest.getId(), 0);
        int count = Math.min(given.getCount(), quest.getCollectObjective().getCount() - done);
        if (stack == null || stack.getItemId() != quest.getCollectObjective().getItemId()
                || count <= 0 || count > stack.getCount()) {
            return "";
        }
        if (count == stack.getCount()) {
            container.remove(stack.getSlot());
        } else {
            put(container, stack.getSlot(), stack.toBuilder().setCount(stack.getCount() - count).build());
        }
        items.delivered.put(quest.getId(), done + count);
        return null;
    }

    /** The quest's progress after a delivery: the items delivered, or done once all are. */
    private static void sendProgress(Connection connection, Store.Character character, Items items, int questId)
            throws IOException {
        MapChangeCollection quest = quest(questId);
        int done;
        synchronized (items) {
            done = items.delivered.getOrDefault(questId, 0);
        }
        ItemCounts.InventoryCounter.Builder counter = ItemCounts.InventoryCounter.newBuilder();
        if (done >= quest.getCollectObjective().getCount()) {
            counter.setCompleted(true);
            character.getCompletedQuests().add(questId);
        } else {
            counter.setItemsCount(done);
        }
        send(connection, GameMessages.ServerEvent.newBuilder().setTileCounts(GameMessages.TileCounts.newBuilder()
                .setCount(questId).setCounter(counter)).build());
    }

    /**
     * Within a container, part of a stack (or all of it) goes to the slot, joining what lies there:
     * the order's stack holds the count that the slot is to hold.
     */
    static String split(TreeMap<Integer, ItemStack> container, ItemProto.TradeOrder.SplitOp split) {
        ItemStack source = container.get(split.getItem().getInstanceId());
        ItemStack there = container.get(split.getSlot());
        int moved = split.getItem().getCount() - (there == null ? 0 : there.getCount());
        if (source == null || source == there || moved <= 0 || moved > source.getCount()) {
            return "";
        }
        if (moved == source.getCount()) {
            container.remove(source.getSlot());
        } else {
            put(container, source.getSlot(), source.toBuilder().setCount(source.getCount() - moved).build());
        }
        put(container, split.getSlot(), source.toBuilder().setCount(split.getItem().getCount()).build());
        return null;
    }

    /** Within a container, the source stack joins the target stack. */
    static String merge(TreeMap<Integer, ItemStack> container, ItemProto.TradeOrder.MergeOp merge) {
        ItemStack source = container.get(merge.getSource().getInstanceId());
        ItemStack target = container.get(merge.getTarget().getInstanceId());
        if (source == null || target == null || source == target || source.getItemId() != target.getItemId()) {
            return "";
        }
        container.remove(source.getSlot());
        put(container, target.getSlot(), target.toBuilder().setCount(target.getCount() + source.getCount()).build());
        return null;
    }

    /** Moves every loot stack to the first free backpack slots. */
    static String pickUpAll(Items items) {
        int slot = 0;
        for (ItemStack stack : items.loot.values()) {
            while (items.backpack.containsKey(slot)) {
                slot++;
            }
            put(items.backpack, slot, stack);
        }
        items.loot.clear();
        return null;
    }

    /**
     * The bank's items are sent on request; an order moves stacks between the backpack and the
     * bank, into the backpack when the transfer is marked from_backpack (as the bank window marks a
     * withdrawal).
     */
    static String transferBank(Items items, OutfitRequest.TransferItem transfer) {
        if (!transfer.getOrder().hasContainer()) {
            return null;
        }
        return transfer.getFromBackpack()
                ? transfer(items.bank, items.backpack, transfer.getOrder())
                : transfer(items.backpack, items.bank, transfer.getOrder());
    }
    /** A stack given to the character goes into the first free backpack slot; its items are sent. */
    void give(Connection connection, Store.Character character, ItemStack stack) throws IOException {
        Items items = character.getItems();
        synchronized (items) {
            int slot = 0;
            while (items.backpack.containsKey(slot)) {
                slot++;
            }
            put(items.backpack, slot, stack);
            send(connection, GameMessages.ServerEvent.newBuilder()
                    .setUpdate(GameMessages.Update.newBuilder()
                            .setItems(list(items.backpack))
                            .setOtherItems(list(items.bank))
                            .setCombat(equipment(items)))
                    .build());
        }
    }
}
