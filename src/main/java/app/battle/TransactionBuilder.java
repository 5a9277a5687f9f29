/*
 * Builds TradeOrder protocol messages that move, stack, merge, split or bulk-store item stacks in
 * an InventorySlot container. A refused request makes a public builder show a notification and
 * return null, whether the subclass's isBlocked refuses it or the item or capacity rules fail. The
 * item rules keep restricted items out of the house vault and untradable items out of loot.
 * StorageCapacity supplies the target's capacity, which bounds slot indexes. ItemStacking decides
 * compatibility and produces the merged stack placed in the order.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;

import app.client.InventoryOps;
import app.client.InventorySlot;

import app.ui.StorageCapacity;

import app.world.GameWorld;

import app.inventory.ItemStacking;

import app.assets.Assets;

import app.data.ItemDefs;

import app.context.GameContext;

import app.data.Inventory;

import app.proto.ItemProto;
import app.proto.ItemProto.TradeOrder;
import app.proto.ItemProto.TradeOrder.ContainerOp;
import app.proto.ItemProto.TradeOrder.ContainerOp.Entry;
import app.proto.ItemProto.TradeOrder.SplitOp;

import app.util.LocalizedStrings;

import app.model.Notification;
import app.model.Notification.NotificationType;

public abstract class TransactionBuilder {
   private final Assets status;
   private final GameWorld player;
   private final GameContext context;

   /**
    * Restricted items may go anywhere except HOUSE_VAULT.
    */
   private boolean isHouseVaultAllowed(ItemProto.ItemStack item, InventorySlot slot) {
      if(!item.getAttributes().getRestricted()) {
         return true;
      }
      return slot != InventorySlot.HOUSE_VAULT;
   }

   /**
    * Untradable items may go anywhere except LOOT.
    */
   private boolean isLootAllowed(ItemProto.ItemStack item, InventorySlot slot) {
      ItemDefs.ItemRecord def = context.getData().definitions().getItems().get(item.getItemId());
      if(def.getTradable()) {
         return true;
      }
      return slot != InventorySlot.LOOT;
   }
   private boolean isItemAllowed(ItemProto.ItemStack item, InventorySlot slot) {
      return isHouseVaultAllowed(item, slot) && isLootAllowed(item, slot);
   }

   /**
    * Requires the item rules, ItemStacking compatibility with the slot's current item, and a slot
    * index below the target's capacity; slot 10 with capacity 10 fails.
    */
   private boolean canStack(ItemProto.ItemStack source, ItemProto.ItemStack slotItem, int slot, InventorySlot target) {
      if(!isItemAllowed(source, target)) {
         return false;
      }
   
      Inventory inventory = context.getData().definitions().getItems();
      int capacity = StorageCapacity.getCapacity(player, target, context);
   
      return (ItemStacking.canStack(source, slotItem, inventory) && slot < capacity);
   }

   /**
    * Needs a second stack, with both stacks' slots under the capacity; unlike canStack, it checks
    * no item rules and no stack compatibility.
    */
   private boolean canMerge(ItemProto.ItemStack firstStack, ItemProto.ItemStack secondStack, InventorySlot target) {
      int capacity = StorageCapacity.getCapacity(player, target, context);
      return ((secondStack != null) && firstStack.getSlot() < capacity && secondStack.getSlot() < capacity);
   }

   /**
    * Returns null without notifying, so buildTransaction can try a merge next.
    */
   private ItemProto.TradeOrder buildStackTransaction(ItemProto.ItemStack source, ItemProto.ItemStack slotItem, int slot, InventorySlot target) {
      if(!canStack(source, slotItem, slot, target)) {
         return null;
      }
   
      ItemProto.ItemStack item = ItemStacking.mergeStacks(source, slotItem, context.getData().definitions().getItems());
      return ItemProto.TradeOrder.newBuilder().setSplit(ItemProto.TradeOrder.SplitOp.newBuilder().setItem(item).setSlot(slot)).build();
   }

   private ItemProto.TradeOrder buildMergeTransaction(ItemProto.ItemStack firstStack, ItemProto.ItemStack secondStack, InventorySlot target) {
      if(!canMerge(firstStack, secondStack, target)) {
         return null;
      }
   
      return ItemProto.TradeOrder.newBuilder().setMerge(ItemProto.TradeOrder.MergeOp.newBuilder().setSource(firstStack).setTarget(secondStack)).build();
   }

   /**
    * Unlike buildTransaction, this has no merge fallback; success yields a one-entry ContainerOp
    * placing the merged stack at slot.
    */
   public ItemProto.TradeOrder buildMoveTransaction(ItemProto.ItemStack source, ItemProto.ItemStack slotItem, int slot, InventorySlot target) {
      if(isBlocked() || !canStack(source, slotItem, slot, target)) {
         LocalizedStrings error = new LocalizedStrings(status, "Status");
         player.showNotification(new Notification(error.get("notPossible"), NotificationType.ERROR));
         return null;
      }
   
      ItemProto.ItemStack item = ItemStacking.mergeStacks(source, slotItem, context.getData().definitions().getItems());
      return ItemProto.TradeOrder.newBuilder().setContainer(ItemProto.TradeOrder.ContainerOp.newBuilder().addEntry(Entry.newBuilder().setItem(item).setSlot(slot))).build();
   }

   public ItemProto.TradeOrder buildContainerTransaction(Array<ItemProto.ItemStack> items, InventorySlot target) {
      if(isBlocked()) {
         LocalizedStrings error = new LocalizedStrings(status, "Status");
         player.showNotification(new Notification(error.get("notPossible"), NotificationType.ERROR));
         return null;
      }
      // A single disallowed item rejects the whole batch before any placement is computed.
      for(ItemProto.ItemStack item : items) {
         if(!isItemAllowed(item, target)) {
            LocalizedStrings error = new LocalizedStrings(status, "Status");
            player.showNotification(new Notification(error.get("notPossible"), NotificationType.ERROR));
            return null;
         }
      }
   
      Inventory inventory = context.getData().definitions().getItems();
      int capacity = StorageCapacity.getCapacity(player, target, context);
   
      // ItemStacking places the items among the container's current contents within capacity; an
      // empty result means nothing fit.
      Array<ContainerOp.Entry> itemTransactions = ItemStacking.buildContainerTransactions(InventoryOps.getContainerItems(player, target), capacity, items, inventory);
   
      if(itemTransactions.isEmpty()) {
         LocalizedStrings error = new LocalizedStrings(status, "Status");
         // This notification passes no type, unlike the other error notifications here.
         player.showNotification(new Notification(error.get("containerIsFull")));
         return null;
      }
   
      return TradeOrder.newBuilder().setContainer(ContainerOp.newBuilder().addAllEntry(itemTransactions)).build();
   }

   public ItemProto.TradeOrder buildSplitTransaction(ItemProto.ItemStack item, InventorySlot target) {
      int amount = item.getCount();
      // -1 means the target has no empty slot within its capacity.
      int emptySlot = ItemStacking.findFreeSlot(InventoryOps.getContainerItems(player, target), StorageCapacity.getCapacity(player, target, context));
   
      // A stack of one cannot be split.
      if(isBlocked() || amount == 1 || emptySlot == -1) {
         LocalizedStrings error = new LocalizedStrings(status, "Status");
         player.showNotification(new Notification(error.get("notPossible"), NotificationType.ERROR));
         return null;
      }
   
      Inventory inventory = context.getData().definitions().getItems();
   
      // The split-off stack gets the larger half: a count of 5 gives newItemAmount 3 and
      // lastItemAmount 2.
      int lastItemAmount = amount / 2;
      int newItemAmount = amount - lastItemAmount;
   
      item = item.toBuilder().setCount(newItemAmount).build();
      item = ItemStacking.mergeStacks(item, null, inventory);
   
      return TradeOrder.newBuilder().setSplit(SplitOp.newBuilder().setItem(item).setSlot(emptySlot)).build();
   }

   public ItemProto.TradeOrder buildTransaction(ItemProto.ItemStack itemStack, ItemProto.ItemStack slotItem, int slot, InventorySlot target) {
      if(isBlocked()) {
         LocalizedStrings error = new LocalizedStrings(status, "Status");
         player.showNotification(new Notification(error.get("notPossible"), NotificationType.ERROR));
         return null;
      }
   
      // Stacking is tried first; a merge is attempted only when stacking fails and the slot is
      // occupied.
      ItemProto.TradeOrder order = buildStackTransaction(itemStack, slotItem, slot, target);
   
      if((order == null) && (slotItem != null)) {
         order = buildMergeTransaction(itemStack, slotItem, target);
      }
   
      // When both attempts fail, the error is shown and the null order is still returned.
      if(order == null) {
         LocalizedStrings error = new LocalizedStrings(status, "Status");
         player.showNotification(new Notification(error.get("notPossible"), NotificationType.ERROR));
      }
   
      return order;
   }

   protected TransactionBuilder(Assets status, GameWorld player, GameContext context) {
      this.status = status;
      this.player = player;
      this.context = context;
   }

   /**
    * Subclass hook; when it returns true, every public builder shows "notPossible" and returns
    * null.
    */
   protected abstract boolean isBlocked();
}
