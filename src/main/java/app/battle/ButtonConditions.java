/*
 * Builds Checkable predicates that report whether the player's boost inventory holds something
 * usable, for driving button states. Each predicate is a lambda bound to the player and game data
 * at construction and re-reads the live inventory and ownership every time it is checked, so
 * results follow later changes without rebuilding. Two kinds exist: "missing" checks look for a
 * positive discount on an id the player does not own yet, and owns-any checks only ask whether the
 * inventory contains any of a fixed set of attribute fields.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;

import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.proto.HouseData;
import app.proto.HouseData.HouseLayout.HouseItem;

import app.client.BoostInventory;
import app.ui.Checkable;
import app.ui.MapEventStatus;
import app.world.GameWorld;

import app.util.Clock;
import app.context.GameContext;
import app.data.ItemCatalog.AchievementDef;
import app.data.GameDataProto.MarketItem;
import app.proto.PetData.MountTemplate;
import app.data.PetCatalog.PetDefinition;
import events.MapEventData.MapEvent;
import events.MapEventData.MapEventCatalog;

public class ButtonConditions {

   /**
    * Owning a boost for any one of these fields makes nameColorCondition true.
    */
   private static final Array<AttributeField> appearanceFields = Array.with(
         AttributeField.NAME_COLOR,
         AttributeField.LIGHT_COLOR,
         AttributeField.AURA_ID
   );

   /**
    * Owning a boost for either field makes petNameCondition true.
    */
   private static final Array<AttributeField> petFields = Array.with(
         AttributeField.PET_NAME_COLOR,
         AttributeField.CHANGE_PET_NAME
   );

   private final Checkable questCondition;
   private final Checkable auraCondition;
   private final Checkable petCondition;
   private final Checkable itemCondition;
   private final Checkable houseCondition;
   private final Checkable objectiveCondition;
   private final Checkable itemIdCondition;
   private final Checkable nameColorCondition;
   private final Checkable petNameCondition;
   private final Checkable boostCondition;
   private final Checkable premiumDiscountCondition;

   /**
    * Uses a fresh Clock; the three-argument constructor lets a caller supply one, which controls
    * the time used to decide whether map events are available.
    */
   public ButtonConditions(GameWorld player, GameContext gameData) {
      this(player, gameData, new Clock());
   }

   /**
    * Each check method only forwards to the matching has method below.
    */
   private static boolean checkMissingItems(GameWorld p, GameContext gd) {
      return hasMissingItems(p, gd);
   }

   private static boolean checkOwnsAny(GameWorld p, Array<AttributeField> fields) {
      return p.getShop().getBoostInventory().containsAny(fields);
   }

   private static boolean checkHouse(GameWorld p) {
      return hasHouseRequirement(p);
   }

   private static boolean checkObjectives(GameWorld p, GameContext gd, Clock clock) {
      return hasObjectiveRequirement(p, gd, clock);
   }

   private static boolean checkMissingPets(GameWorld p, GameContext gd) {
      return hasMissingPets(p, gd);
   }

   private static boolean checkMissingAuras(GameWorld p, GameContext gd) {
      return hasMissingAuras(p, gd);
   }

   private static boolean checkMissingQuests(GameWorld p, GameContext gd) {
      return hasMissingQuests(p, gd);
   }

   /**
    * Returns true as soon as one addon definition has a discount above zero and its id is absent
    * from the player's owned addon ids. An addon with discount 0, or one already owned, is
    * skipped, and an empty catalog yields false.
    */
   private static boolean hasMissingItems(GameWorld p, GameContext gd) {
      BoostInventory inv = p.getShop().getBoostInventory();
      var ic = gd.getDefinitions().getAddons();
      for (AchievementDef item : ic.getAll()) {
         if (inv.getDiscount(AttributeField.ADDON_ID, item.getId()) > 0 && !p.getOwnedItems().getAddonIds().contains(item.getId()))
            return true;
      }
      return false;
   }

   /**
    * Without a house layout, any HOUSE_ID entry in the inventory counts. With a layout, only a
    * positive ITEM_ID discount for an item placed in that house counts, so a layout with no items
    * yields false.
    */
   private static boolean hasHouseRequirement(GameWorld p) {
      BoostInventory inv = p.getShop().getBoostInventory();
      HouseData.HouseLayout house = p.getHouseOwnership().getLayout();
      if (house == null) {
         return inv.containsAny(Array.with(AttributeField.HOUSE_ID));
      }
      for (HouseItem item : house.getItemsList()) {
         if (inv.getDiscount(AttributeField.ITEM_ID, item.getItemId()) > 0)
            return true;
      }
      return false;
   }

   /**
    * Looks up the event catalog for the player's pool and skips events MapEventStatus reports
    * unavailable at the clock's time. It returns true on the first remaining event with a positive
    * MAP_EVENT_ID discount.
    */
   private static boolean hasObjectiveRequirement(GameWorld p, GameContext gd, Clock clock) {
      BoostInventory inv = p.getShop().getBoostInventory();
      MapEventCatalog objectiveCatalog = gd.getDefinitions().getWorlds().get(p.getPool());
      for (MapEvent objective : objectiveCatalog.getEventsList()) {
         if (!MapEventStatus.isAvailable(p, objective, clock))
            continue;
         if (inv.getDiscount(AttributeField.MAP_EVENT_ID, objective.getId()) > 0) {
            return true;
         }
      }
      return false;
   }

   /**
    * Same pattern as hasMissingItems, over mount templates, with MOUNT_ID discounts checked
    * against owned mount ids.
    */
   private static boolean hasMissingPets(GameWorld p, GameContext gd) {
      BoostInventory inv = p.getShop().getBoostInventory();
      var pc = gd.getDefinitions().getMounts();
      for (MountTemplate pet : pc.getAll()) {
         if (inv.getDiscount(AttributeField.MOUNT_ID, pet.getId()) > 0 && !p.getOwnedItems().getMountIds().contains(pet.getId()))
            return true;
      }
      return false;
   }

   /**
    * Same pattern over the monsters catalog, with AURA_ID discounts checked against owned monster
    * ids.
    */
   private static boolean hasMissingAuras(GameWorld p, GameContext gd) {
      BoostInventory inv = p.getShop().getBoostInventory();
      var ac = gd.getDefinitions().getMonsters();
      for (MarketItem au : ac.getAll()) {
         if (inv.getDiscount(AttributeField.AURA_ID, au.getId()) > 0 && !p.getOwnedItems().getMonsterIds().contains(au.getId()))
            return true;
      }
      return false;
   }

   /**
    * Same pattern over the pets catalog with PET_ID discounts; here ownership is a key in the
    * player's pet map rather than an id set.
    */
   private static boolean hasMissingQuests(GameWorld p, GameContext gd) {
      BoostInventory inv = p.getShop().getBoostInventory();
      var qc = gd.getDefinitions().getPets();
      for (PetDefinition qu : qc.getAll()) {
         if (inv.getDiscount(AttributeField.PET_ID, qu.getId()) > 0 && !p.getPets().containsKey(qu.getId()))
            return true;
      }
      return false;
   }

   /**
    * The lambdas defer all work until the Checkable is checked; creating them reads no player
    * state.
    */
   private static Checkable createItemCondition(GameWorld player, GameContext gameData) {
      return () -> checkMissingItems(player, gameData);
   }

   private static Checkable createOwnsAnyCondition(
         GameWorld player,
         Array<AttributeField> fields) {
      return () -> checkOwnsAny(player, fields);
   }

   private static Checkable createHouseCondition(GameWorld player) {
      return () -> checkHouse(player);
   }

   private static Checkable createObjectiveCondition(GameWorld player, GameContext gameData,
                                                     Clock clock) {
      return () -> checkObjectives(player, gameData, clock);
   }

   private static Checkable createPetCondition(GameWorld player, GameContext gameData) {
      return () -> checkMissingPets(player, gameData);
   }

   private static Checkable createAuraCondition(GameWorld player, GameContext gameData) {
      return () -> checkMissingAuras(player, gameData);
   }

   private static Checkable createQuestCondition(GameWorld player, GameContext gameData) {
      return () -> checkMissingQuests(player, gameData);
   }
   public Checkable getPetNameCondition() {
      return petNameCondition;
   }

   public Checkable getQuestCondition() {
      return questCondition;
   }

   public Checkable getNameColorCondition() {
      return nameColorCondition;
   }

   public Checkable getPremiumDiscountCondition() {
      return premiumDiscountCondition;
   }

   public Checkable getBoostCondition() {
      return boostCondition;
   }

   public Checkable getItemCondition() {
      return itemCondition;
   }

   public Checkable getHouseCondition() {
      return houseCondition;
   }

   public Checkable getItemIdCondition() {
      return itemIdCondition;
   }

   public Checkable getObjectiveCondition() {
      return objectiveCondition;
   }

   public Checkable getPetCondition() {
      return petCondition;
   }

   public Checkable getAuraCondition() {
      return auraCondition;
   }

   /**
    * Each getter hands out the same predicate instance every time. The owns-any predicates differ
    * only in the field set they test: ITEM_ID alone, the appearance set, the pet set, BOOST alone
    * or PREMIUM_DISCOUNT alone.
    */
   public ButtonConditions(GameWorld player, GameContext gameData, Clock clock) {
      questCondition = createQuestCondition(player, gameData);
      auraCondition = createAuraCondition(player, gameData);
      petCondition = createPetCondition(player, gameData);
      itemCondition = createItemCondition(player, gameData);
      houseCondition = createHouseCondition(player);
      objectiveCondition = createObjectiveCondition(player, gameData, clock);
      itemIdCondition = createOwnsAnyCondition(player, Array.with(AttributeField.ITEM_ID));
      nameColorCondition = createOwnsAnyCondition(player, appearanceFields);
      petNameCondition = createOwnsAnyCondition(player, petFields);
      boostCondition = createOwnsAnyCondition(player, Array.with(AttributeField.BOOST));
      premiumDiscountCondition = createOwnsAnyCondition(player,
            Array.with(AttributeField.PREMIUM_DISCOUNT));
   }
}
