/*
 * Counts how much of the game a player has collected by adding up set sizes and filtered loops
 * over the player's owned ids, pets, bestiary and quest map. Almost every id is looked up in the
 * definition catalogs and counted only when its definition is enabled or has the right flag. A
 * second group of methods counts the same kinds of things across the whole catalog, independent of
 * any player. The countProgressTotal and countAllAchievements sums add the per-kind counts
 * together, and countUnlockedFeatures does a similar count from a stored profile.
 */
package app.battle;

import com.badlogic.gdx.utils.IntSet;

import app.data.GameDataProto.MarketItem;
import app.data.GameData;
import app.data.QuestCatalog;
import app.data.MapChangeModule;
import app.client.CostCalculator;
import app.client.RequirementUtil;
import app.world.GameWorld;
import app.proto.AppearanceData;
import app.proto.Storage;
import app.proto.BoostProtocol;
import app.proto.ItemPlacements;
import app.proto.MarketMessage;
import app.context.GameContext;
import app.data.CatalogMap;

/**
 * Utility methods to count progress related values for the player.
 */
public class ProgressCounter {

    /**
     * Sums all progress metrics of the player.
     */
    public static int countProgressTotal(GameWorld player, GameContext gameData) {
        // This is the player-side total: the sum of eleven independent counts, each of which reads
        // the player and the catalogs without changing them.
        return countItems(player)
                + countEquippedItems(player)
                + countUnlockedSkills(player, gameData)
                + countUnlockedRecipes(player, gameData)
                + countActiveBuffs(player, gameData)
                + countNormalBosses(player, gameData)
                + countSpecialBosses(player, gameData)
                + countInventoryBags(player, gameData)
                + countQualifyingDrops(player, gameData)
                + countUsableOffers(player, gameData)
                + countStorageSlots(player);
    }

    /**
     * Counts optional features from the persistent profile data.
     */
    public static int countUnlockedFeatures(MarketMessage.ProfileData profile, GameData gameData) {
        // Base pet slots are added as a plain number. Each unlocked pet slot, each enabled outfit,
        // mount and addon, and each quest entry with a positive count adds one, followed by four
        // raw list sizes from the progress data.
        int total = 0;
        total += profile.getPets().getBaseSlots();
        for (Storage.Bags.BagSlot slot : profile.getPets().getEntriesList()) {
            if (slot.getUnlocked()) {
                total++;
            }
        }
        for (Integer id : profile.getProgress().getMountIdsList()) {
            if (gameData.definitions().getOutfits().get(id).getEnabled()) {
                total++;
            }
        }
        for (AppearanceData.PetRecipes.RecipeIngredient entry : profile.getPetRecipes().getIngredientsList()) {
            if (gameData.definitions().getMounts().get(entry.getPetId()).getEnabled()) {
                total++;
            }
        }
        for (Integer id : profile.getProgress().getAchievementIdsList()) {
            if (gameData.definitions().getAddons().get(id).getEnabled()) {
                total++;
            }
        }
        for (ItemPlacements.MapChange.InventoryEntry stack : profile.getQuests().getEntriesList()) {
            if (stack.getCount() > 0) {
                total++;
            }
        }
        total += profile.getProgress().getSkillCount();
        total += profile.getProgress().getRecipeCount();
        total += profile.getProgress().getTitleCount();
        total += profile.getProgress().getMonsterCount();
        return total;
    }

    /**
     * Addon ids the player owns are counted only when their catalog entry is enabled, so an owned
     * but disabled addon adds nothing.
     */
    public static int countActiveBuffs(GameWorld player, GameContext gameData) {
        IntSet.IntSetIterator it = player.getOwnedItems().getAddonIds().iterator();
        int count = 0;
        while (it.hasNext) {
            int id = it.next();
            if (gameData.getData().definitions().getAddons().get(id).getEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts non-boss bestiary entries for which CostCalculator.countAffordable returns exactly 3
     * for the monster's kill stat and the recorded kills. A player with no bestiary gets 0.
     */
    public static int countQualifyingDrops(GameWorld player, GameContext gameData) {
        int total = 0;
        BoostProtocol.BestiaryData bestiary = player.getServerState().getBestiary();
        if (bestiary == null) {
            return 0;
        }
        for (BoostProtocol.DropEntry entry : bestiary.getEntriesList()) {
            MarketItem item = gameData.getData().definitions().getMonsters().get(entry.getMonsterId());
            int base = item.getStats().getKillCount();
            long kills = entry.getKills();
            if (!item.getBoss() && CostCalculator.countAffordable(base, kills) == 3) {
                total++;
            }
        }
        return total;
    }

    /**
     * Works like countQualifyingDrops but only for boss entries, using
     * RequirementUtil.meetsRequirement on the recorded kill count.
     */
    public static int countUsableOffers(GameWorld player, GameContext gameData) {
        int total = 0;
        BoostProtocol.BestiaryData bestiary = player.getServerState().getBestiary();
        if (bestiary == null) {
            return 0;
        }
        for (BoostProtocol.DropEntry entry : bestiary.getEntriesList()) {
            MarketItem item = gameData.getData().definitions().getMonsters().get(entry.getMonsterId());
            long count = entry.getKills();
            if (item.getBoss() && RequirementUtil.meetsRequirement(item, count)) {
                total++;
            }
        }
        return total;
    }

    public static int countInventoryBags(GameWorld player, GameContext gameData) {
        // Several items of the same card count as one card.
        IntSet cards = new IntSet();
        // Each owned card id is mapped to its definition id before it goes into the set. For
        // example, owned cards 11, 12 and 13, where the first two share a definition, count as 2.
        for (IntSet.IntSetIterator items = player.getOwnedItems().getCardIds().iterator(); items.hasNext; ) {
            cards.add(gameData.getData().definitions().getItems().get(items.next()).getDefId());
        }
        return cards.size;
    }

    /**
     * The four collections are added as they stand, with no catalog filtering, so every owned id
     * counts.
     */
    public static int countStorageSlots(GameWorld player) {
        return player.getOwnedItems().getNameColorIds().size
                + player.getOwnedItems().getPetNameColors().size
                + player.getOwnedItems().getLightColorIds().size
                + player.getOwnedItems().getAuraIds().size;
    }

    /**
     * Counts only evolved pets, whereas countItems counts every pet.
     */
    public static int countEquippedItems(GameWorld player) {
        int total = 0;
        for (Storage.Bags.BagSlot slot : player.getPets().values()) {
            if (slot.getEvolved()) {
                total++;
            }
        }
        return total;
    }

    /**
     * Despite the method name, this counts owned mount ids whose definition is enabled.
     */
    public static int countUnlockedSkills(GameWorld player, GameContext gameData) {
        IntSet.IntSetIterator it = player.getOwnedItems().getMountIds().iterator();
        int count = 0;
        while (it.hasNext) {
            int id = it.next();
            if (gameData.getData().definitions().getMounts().get(id).getEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Despite the method name, this counts owned outfit ids whose definition is enabled.
     */
    public static int countUnlockedRecipes(GameWorld player, GameContext gameData) {
        IntSet.IntSetIterator it = player.getOwnedItems().getOutfitIds().iterator();
        int count = 0;
        while (it.hasNext) {
            int id = it.next();
            if (gameData.getData().definitions().getOutfits().get(id).getEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts every owned pet, evolved or not.
     */
    public static int countItems(GameWorld player) {
        return player.getPets().size;
    }

    /**
     * Scene map entries with a count of zero or less are skipped. The rest are split by the
     * catalog's instanced flag, with non-instanced ones counted here and instanced ones in
     * countSpecialBosses, so the two results add up to the number of positive entries.
     */
    public static int countNormalBosses(GameWorld player, GameContext gameData) {
        QuestCatalog maps = gameData.getData().definitions().getQuests();
        int total = 0;
        for (ItemPlacements.MapChange.InventoryEntry item : player.getSceneMap().values()) {
            if (item.getCount() <= 0) {
                continue;
            }
            // Each scene map entry's quest id must exist in the quest catalog, because its entry
            // is cast and read here without a check.
            if (!((MapChangeModule.MapChangeCollection) maps.get(item.getQuestId())).getInstanced()) {
                total++;
            }
        }
        return total;
    }

    public static int countSpecialBosses(GameWorld player, GameContext gameData) {
        QuestCatalog maps = gameData.getData().definitions().getQuests();
        int total = 0;
        for (ItemPlacements.MapChange.InventoryEntry item : player.getSceneMap().values()) {
            if (item.getCount() <= 0) {
                continue;
            }
            if (((MapChangeModule.MapChangeCollection) maps.get(item.getQuestId())).getInstanced()) {
                total++;
            }
        }
        return total;
    }

    /**
     * This is the catalog-wide total: eleven counts that depend only on the game definitions and
     * never on the player.
     */
    public static int countAllAchievements(GameContext gameData) {
        int total = 0;
        total += countLockedMonsters(gameData);
        total += countUnlockedMonsters(gameData);
        total += countLocations(gameData);
        total += countTitles(gameData);
        total += countStatuses(gameData);
        total += countActiveLoyalty(gameData);
        total += countPrestigeRanks(gameData);
        total += countAchievementsDone(gameData);
        total += countBasicItems(gameData);
        total += countSpecialItems(gameData);
        total += countOptionalSlots(gameData);
        return total;
    }

    public static int countAchievementsDone(GameContext gameData) {
        int count = 0;
        for (var a : gameData.getData().definitions().getAddons().getAll()) {
            if (a.getEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Bosses and hidden monsters are left out. Bosses that are not hidden are counted in
     * countSpecialItems instead.
     */
    public static int countBasicItems(GameContext gameData) {
        int total = 0;
        for (MarketItem i : gameData.getData().definitions().getMonsters().getAll()) {
            if (!i.getBoss() && !i.getHidden()) {
                total++;
            }
        }
        return total;
    }

    public static int countSpecialItems(GameContext gameData) {
        int total = 0;
        for (MarketItem i : gameData.getData().definitions().getMonsters().getAll()) {
            if (i.getBoss() && !i.getHidden()) {
                total++;
            }
        }
        return total;
    }

    public static int countLocations(GameContext gameData) {
        return gameData.getData().definitions().getCards().size;
    }

    /**
     * Each of the two enums counts one fewer than its number of constants, and the pet colour enum
     * is counted twice. For example, a colour enum with 9 constants, a region enum with 5 and 3
     * auras give 8 * 2 + 4 + 3 = 23.
     */
    public static int countOptionalSlots(GameContext gameData) {
        int total = 0;
        total += (AppearanceData.PetColorTable.PetColor.values().length - 1) * 2;
        total += AppearanceData.LightSpec.WorldRegion.values().length - 1;
        total += gameData.getData().definitions().getAuras().size;
        return total;
    }

    public static int countStatuses(GameContext gameData) {
        return gameData.getData().definitions().getPets().size;
    }

    public static int countActiveLoyalty(GameContext gameData) {
        int total = 0;
        for (var t : gameData.getData().definitions().getMounts().getAll()) {
            if (t.getEnabled()) {
                total++;
            }
        }
        return total;
    }

    public static int countPrestigeRanks(GameContext gameData) {
        int total = 0;
        for (var m : gameData.getData().definitions().getOutfits().getAll()) {
            if (m.getEnabled()) {
                total++;
            }
        }
        return total;
    }

    public static int countTitles(GameContext gameData) {
        return gameData.getData().definitions().getPets().size;
    }

    /**
     * Found as the quest catalog size minus the instanced quests, so this count and
     * countUnlockedMonsters always add up to the catalog size.
     */
    public static int countLockedMonsters(GameContext gameData) {
        return gameData.getData().definitions().getQuests().size - countUnlockedMonsters(gameData);
    }

    public static int countUnlockedMonsters(GameContext gameData) {
        int total = 0;
        for (MapChangeModule.MapChangeCollection map : gameData.getData().definitions().getQuests().getAll()) {
            if (map.getInstanced()) {
                total++;
            }
        }
        return total;
    }
}
