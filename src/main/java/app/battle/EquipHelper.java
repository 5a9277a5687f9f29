/*
 * Turns player requests to equip, use or consume an item into protocol ActionMessages sent on the
 * ActionQueue. Failed checks show an error notification and return false. Each success records the
 * sent action on the GameWorld as the pending equip or pending action, and a pending value makes
 * the matching entry points refuse further requests. For an equip request, the class works out
 * which equipped item the new one would displace, looking across the weapon and off-hand slots for
 * two-handed items, and whether the backpack has room for it.
 */
package app.battle;

import app.client.BattleChecks;
import app.client.InventoryOps;

import app.world.GameWorld;

import app.equipment.Equipment.Placement;

import app.proto.ActionMessages.ClientRequest;
import app.proto.ActionMessages.EquipAction;
import app.proto.ActionMessages.EquipAction.Equip;
import app.proto.ActionMessages.EquipAction.Unequip;
import app.proto.ActionMessages.UseItem;
import app.proto.ClientMessage.ActionMessage;
import app.protocol.ItemInfo;
import app.proto.ItemProto;

import app.inventory.ItemStacking;

import app.net.ActionQueue;

import app.util.LocalizedStrings;

import app.assets.Assets;

import app.data.ItemDefs;
import app.data.ItemDefs.ItemRecord;

import app.data.Inventory;

import app.entity.Attacker;
import app.model.Notification;
import app.model.Notification.NotificationType;

import app.combat.CombatModel.CombatInfo;

public class EquipHelper {
   private final GameWorld player;
   private final ActionQueue eventBus;
   private final LocalizedStrings status;

   /**
    * Returns true when no weapon is equipped or the weapon is one-handed, meaning an off-hand item
    * can sit alongside it.
    */
   private static boolean hasNoWeaponBlock(GameWorld player) {
      Attacker weapon = (Attacker)player.getAttackers().get(Placement.Slot.WEAPON);
      if(weapon == null) {
         return true;
      }
      boolean twoHanded = weapon.getDefinition().getEquipInfo().getHandInfo().getTwoHanded();
      return !twoHanded;
   }

   /**
    * One-handed weapons always pass; a two-handed one passes only when the off-hand slot is empty.
    */
   private static boolean weaponAllowsOffHand(ItemRecord def, GameWorld player) {
      if(!def.getEquipInfo().getHandInfo().getTwoHanded()) {
         return true;
      }
   
      return !player.getAttackers().containsKey(Placement.Slot.OFF_HAND);
   }

   /**
    * Picks the attacker that equipping def would replace: the two hand slots use the cross-slot
    * helpers below, and every other slot reads its own entry.
    */
   private static Attacker findEquippedItem(GameWorld player, ItemRecord def) {
      Placement.Slot slot = def.getEquipInfo().getSlot();
   
      if(slot == Placement.Slot.OFF_HAND) {
         return findOffHandOrWeapon(player);
      }
   
      if(slot == Placement.Slot.WEAPON) {
         return findWeaponOrOffHand(player, def);
      }
   
      return (Attacker)player.getAttackers().get(slot);
   }

   /**
    * Example: equipping a two-handed weapon with the weapon slot empty but an off-hand item
    * present returns the off-hand item; otherwise returns the weapon slot's occupant, possibly
    * null.
    */
   private static Attacker findWeaponOrOffHand(GameWorld player, ItemDefs.ItemRecord def) {
      Attacker weapon = (Attacker)player.getAttackers().get(Placement.Slot.WEAPON);
      boolean twoHanded = def.getEquipInfo().getHandInfo().getTwoHanded();
   
      if(twoHanded && (weapon == null)) {
         return (Attacker)player.getAttackers().get(Placement.Slot.OFF_HAND);
      }
   
      return weapon;
   }

   /**
    * An off-hand item displaces the weapon only when that weapon is two-handed; otherwise it
    * displaces the current off-hand occupant, possibly null.
    */
   private static Attacker findOffHandOrWeapon(GameWorld player) {
      Attacker offHand = (Attacker)player.getAttackers().get(Placement.Slot.OFF_HAND);
      Attacker weapon = (Attacker)player.getAttackers().get(Placement.Slot.WEAPON);
   
      if(weapon == null) {
         return offHand;
      }
   
      boolean twoHanded = weapon.getDefinition().getEquipInfo().getHandInfo().getTwoHanded();
   
      return twoHanded ? weapon : offHand;
   }

   /**
    * Builds a one-count probe stack carrying the equipped item's slot number and asks ItemStacking
    * for a backpack slot within the remaining capacity; equipItem treats -1 as a full backpack.
    */
   private static int findBackpackSlot(int target, GameWorld player, Inventory inventory) {
      int capacity = InventoryOps.getRemainingCapacity(player);
   
      ItemProto.ItemStack item = ItemProto.ItemStack.newBuilder().setCount(1).setSlot(target).build();
   
      return ItemStacking.findSlotFor(player.getBackpack(), capacity, item, inventory);
   }

   /**
    * Returns true for every non-hand slot; weapon and off-hand items defer to the hand checks
    * above.
    */
   private static boolean isEquipBlocked(ItemDefs.ItemRecord def, GameWorld player) {
      Placement.Slot slot = def.getEquipInfo().getSlot();
   
      if(slot == Placement.Slot.WEAPON) {
         return weaponAllowsOffHand(def, player);
      }
   
      if(slot == Placement.Slot.OFF_HAND) {
         return hasNoWeaponBlock(player);
      }
   
      return true;
   }

   private static void sendEquipAction(ItemProto.ItemStack item, GameWorld player, ActionQueue eventBus) {
      // Count is forced to 1, so a single unit is used even from a larger stack.
      UseItem selectedItem = UseItem.newBuilder().setItem(item.toBuilder().setCount(1)).build();
      ActionMessage use = ActionMessage.newBuilder().setClientRequest(ClientRequest.newBuilder().setUseItem(selectedItem)).build();
   
      eventBus.send(use);
   
      // While this is set, useItem, useItemWithCooldown and consumeItem all refuse with
      // "notPossible".
      player.setPendingAction(selectedItem);
   }

   public EquipHelper(Assets status, GameWorld context, ActionQueue eventBus) {
      this.player = context;
      this.eventBus = eventBus;
   
      this.status = new LocalizedStrings(status, "Status");
   }

   public boolean equipItem(ItemProto.ItemStack item, Inventory inventory) {
      // Only one equip request may be in flight at a time.
      if(player.getPendingEquip() != null) {
         player.showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
         return false;
      }
   
      // A GEAR_LOCK effect blocks all equipment changes.
      if(player.getEffects().containsKey(CombatInfo.CombatKind.GEAR_LOCK)) {
         player.showNotification(new Notification(status.get("gearLocked"), NotificationType.ERROR));
         return false;
      }
   
      ItemRecord def = inventory.get(item.getItemId());
      Placement.Slot slot = def.getEquipInfo().getSlot();
   
      int backpackSlot = 0;
      Attacker equippedItem = findEquippedItem(player, def);
      // True when findEquippedItem found an occupant; only then does the occupant need a backpack
      // slot.
      boolean isEmptySlot = equippedItem != null;
   
      if(isEmptySlot) {
         backpackSlot = findBackpackSlot(equippedItem.getSlot().getNumber(), player, inventory);
      }
   
      // The occupant would have nowhere to go, so the request is refused before anything is sent.
      if(isEmptySlot && backpackSlot == -1) {
         player.showNotification(new Notification(status.get("backpackIsFull"), NotificationType.ERROR));
         return false;
      }
   
      boolean equipBlocked = isEquipBlocked(def, player);
   
      // setEquipBlocked receives the inverse of isEquipBlocked's result.
      player.setEquipBlocked(!equipBlocked);
   
      EquipAction.Builder equip = EquipAction.newBuilder();
   
      // When isEquipBlocked is true, an Equip naming the item's current slot and its target slot
      // is sent. Otherwise, if there is an occupant, an Unequip moves it to backpackSlot. If
      // neither holds, an EquipAction with no operation is sent.
      if(equipBlocked) {
         equip.setEquip(Equip.newBuilder().setSlot(item.getSlot()).setInfo(ItemInfo.Data.newBuilder().setItemId(item.getItemId()).setSlot(slot).setAttributes(item.getAttributes())));
      }
      else if(isEmptySlot) {
         equip.setUnequip(Unequip.newBuilder().setBackpackSlot(backpackSlot).setEquipSlot(equippedItem.getSlot().getNumber()).setItemId(equippedItem.getStack().getItemId()));
      }
   
      EquipAction action = equip.build();
   
      ActionMessage equipAction = ActionMessage.newBuilder().setClientRequest(ClientRequest.newBuilder().setEquipAction(action)).build();
   
      eventBus.send(equipAction);
   
      player.setPendingEquip(action);
   
      return true;
   }

   public boolean useItem(ItemProto.ItemStack item) {
      if(player.getPendingAction() != null) {
         player.showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
         return false;
      }
   
      sendEquipAction(item, player, eventBus);
      return true;
   }

   public boolean useItemWithCooldown(ItemProto.ItemStack item) {
      // An active spell is refused with "exhausted" rather than "notPossible".
      if(player.getActiveSpell() != null) {
         player.showNotification(new Notification(status.get("exhausted"), NotificationType.ERROR));
         return false;
      }
   
      if(player.getCooldown() > 0) {
         player.showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
         return false;
      }
   
      if(player.getPendingAction() != null) {
         player.showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
         return false;
      }
   
      sendEquipAction(item, player, eventBus);
   
      // Sets the cooldown to 0.5 after sending, so the next call fails the getCooldown() > 0 check
      // until the value falls back to zero or below.
      player.setCooldown(0.5f);
   
      return true;
   }

   public boolean consumeItem(ItemProto.ItemStack item) {
      // Unlike useItem, consumption is also refused while BattleChecks reports the player's
      // effects as in battle.
      if((player.getPendingAction() != null) || BattleChecks.isInBattle(player.getEffects())) {
         player.showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
         return false;
      }
   
      sendEquipAction(item, player, eventBus);
   
      return true;
   }
}
