// Stands in for the world server's item shop for coins: the items of the game data that have a
// coin price (data/items.data `price`) are bought with the account's coins that the Store keeps,
// into the character's backpack that the InventoryService keeps.
package server;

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

/**
 * Answers the item shop's purchases for coins.
 */
public class CoinItemShop {

    private final Store store;
    private final InventoryService inventory;

    public CoinItemShop(Store store, InventoryService inventory) {
        this.store = store;
        this.inventory = inventory;
    }

    /**
     * Handles the message if it buys an item for coins, and answers whether it did.
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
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
