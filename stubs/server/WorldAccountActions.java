// Stands in for the world server's side of the account actions: the item shop for coins (the items
// of the game data that have a coin price, data/items.data `price`, are bought with the account's
// coins that the Store keeps, into the character's backpack that the InventoryService keeps) and
// the rewards of the watched rewarded ads (training time and ad points, which the Store keeps for
// each character).
package server;

import app.combat.CombatModel;
import app.data.ItemDefs.ItemRecord;
import app.proto.CaptchaProto.OutfitPurchaseRequest;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.ItemProto.ItemStack;
import app.proto.ServerProto;

import proto.SyncProto.FastPassPurchase;
import proto.SyncProto.SyncMessage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Answers the item shop's purchases for coins and the rewarded ads' rewards.
 */
public class WorldAccountActions {

    private final Store store;
    private final InventoryService inventory;

    public WorldAccountActions(Store store, InventoryService inventory) {
        this.store = store;
        this.inventory = inventory;
    }

    /** The training time that a watched rewarded ad adds, as its button tells it. */
    static final long TRAINING_REWARD_MILLIS = TimeUnit.MINUTES.toMillis(30);
    /** The most training time a character may have. */
    static final long TRAINING_MAX_MILLIS = TimeUnit.HOURS.toMillis(6);
    /**
     * The ad points that a watched opportunistic ad gives: one, as a task's card counts the ads it
     * costs (TaskNpc.adsTemplate).
     */
    static final int AD_POINTS = 1;

    /**
     * Tells a character entering the world its training time, as its training flag, and its ad
     * points.
     */
    public void enter(Connection connection, Store.Character character) throws IOException {
        if (store.getTrainingEnd(character) > System.currentTimeMillis()) {
            sendTraining(connection, store.getTrainingEnd(character));
        }
        if (store.getAdPoints(character) > 0) {
            sendAdPoints(connection, store.getAdPoints(character));
        }
    }

    /** Tells the player the ad points it gained. */
    private static void sendAdPoints(Connection connection, int points) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setSync(SyncMessage.newBuilder().setStatUpdate(proto.SyncProto.StatUpdate.newBuilder().setPoints(points))))
                .build());
    }

    private static void sendTraining(Connection connection, long end) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setFlag(CombatModel.CombatInfo.newBuilder().setKind(CombatModel.CombatInfo.CombatKind.TRAINING)
                        .addEffects(CombatModel.CombatInfo.Effect.newBuilder().setTimed(true)
                                .setExpiresAtMillis(end)))).build());
    }

    /**
     * Handles the message if it buys an item for coins or claims a rewarded ad's reward, and
     * answers whether it did.
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasTrainingReward()
                && connection.getCharacter() != null) {
            trainingReward(connection, connection.getCharacter());
            return true;
        }
        if (message.hasSettingsUpdate() && message.getSettingsUpdate().hasOpportunisticReward()
                && connection.getCharacter() != null) {
            // a watched opportunistic ad gives ad points, which reset tasks
            store.setAdPoints(connection.getCharacter(), store.getAdPoints(connection.getCharacter()) + AD_POINTS);
            sendAdPoints(connection, AD_POINTS);
            return true;
        }
        if (!message.hasSettingsUpdate() || !message.getSettingsUpdate().hasPurchase()
                || !message.getSettingsUpdate().getPurchase().hasItem() || connection.getCharacter() == null) {
            return false;
        }
        OutfitPurchaseRequest purchase = message.getSettingsUpdate().getPurchase();
        FastPassPurchase.Builder answer = FastPassPurchase.newBuilder();
        ItemStack bought = buy(connection, purchase);
        if (bought == null) {
            answer.setCode(FastPassPurchase.ErrorCode.OTHER_ERROR);
        } else if (bought.getCount() == 0) {
            answer.setCode(FastPassPurchase.ErrorCode.DISCOUNT_MISMATCH);
        } else {
            answer.setCode(FastPassPurchase.ErrorCode.SUCCESSFUL)
                    .setItems(ItemProto.ItemList.newBuilder().addItem(bought));
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setSync(SyncMessage.newBuilder().setFastPassPurchase(answer)))
                .build());
        inventory.sendItems(connection);
        return true;
    }

    /**
     * A watched training ad adds TRAINING_REWARD_MILLIS to the character's training time, up to
     * TRAINING_MAX_MILLIS from now; the character is told its training flag again.
     */
    private void trainingReward(Connection connection, Store.Character character) throws IOException {
        long now = System.currentTimeMillis();
        long end = Math.min(Math.max(now, store.getTrainingEnd(character)) + TRAINING_REWARD_MILLIS,
                now + TRAINING_MAX_MILLIS);
        store.setTrainingEnd(character, end);
        sendTraining(connection, end);
    }

    /**
     * A count up to the item's stack size of an item with a coin price, for that price times the
     * count: the stack goes onto a backpack stack of the item that has room, else into the first
     * free slot. Answers the stack bought; one of count 0 when the price asked is not the item's;
     * null when the item is not sold, the count is wrong or the coins are too few.
     */
    private ItemStack buy(Connection connection, OutfitPurchaseRequest purchase) {
        ItemRecord item = InventoryService.definition(purchase.getItem().getItemId());
        int count = purchase.getItem().getCount();
        if (item.getPrice() == 0 || count < 1 || count > Math.max(1, item.getStackSize())) {
            return null;
        }
        if (purchase.getPrice() != (long) item.getPrice() * count) {
            return InventoryService.stack(item.getId(), 0);
        }
        InventoryService.Items items = connection.getCharacter().getItems();
        synchronized (items) {
            if (!store.spendCoins(connection.getAccount(), purchase.getPrice())) {
                return null;
            }
            for (Map.Entry<Integer, ItemStack> held : items.backpack.entrySet()) {
                ItemStack stack = held.getValue();
                if (stack.getItemId() == item.getId() && stack.getCount() + count <= item.getStackSize()) {
                    InventoryService.put(items.backpack, held.getKey(), stack.toBuilder().setCount(stack.getCount() + count).build());
                    return InventoryService.stack(item.getId(), count);
                }
            }
            int slot = 0;
            while (items.backpack.containsKey(slot)) {
                slot++;
            }
            InventoryService.put(items.backpack, slot, InventoryService.stack(item.getId(), count));
            return InventoryService.stack(item.getId(), count);
        }
    }
}
