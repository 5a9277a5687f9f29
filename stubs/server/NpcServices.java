// Stands in for the game world server's NPC services besides the item shop and the wizard's spells
// (SpellService): buying addons, mounts, outfits and pets for gold, and the blacksmith's and herbalist's item
// upgrades, from the game data (src/main/assets/data) and the character's gold and items.
package server;

import app.client.DurationCalculator;
import app.client.ItemValues;
import app.client.RarityMath;
import app.data.ItemCatalog.AchievementDef;
import app.data.ItemDefs.ItemRecord;
import app.data.MapChangeModule.MapChangeCollection;
import app.data.PetCatalog.PetDefinition;
import app.loaders.DataFile;
import app.outfits.MountData.MonsterDef;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.proto.OutfitRequest;
import app.proto.PetData.MountTemplate;
import app.proto.Upgrades;

import com.badlogic.gdx.files.FileHandle;
import com.google.protobuf.Message;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

/**
 * Each service takes its gold price from the character's gold and refuses, with a text, what the
 * character can't pay for or already has. Each returns null when done, else the refusal's text.
 */
class NpcServices {

    private final Map<Integer, AchievementDef> addons = read("addons.data", AchievementDef.getDefaultInstance(), AchievementDef::getId);
    private final Map<Integer, MountTemplate> mounts = read("mounts.data", MountTemplate.getDefaultInstance(), MountTemplate::getId);
    private final Map<Integer, MonsterDef> outfits = read("outfits.data", MonsterDef.getDefaultInstance(), MonsterDef::getId);
    private final Map<Integer, PetDefinition> pets = read("pets.data", PetDefinition.getDefaultInstance(), PetDefinition::getId);
    private final Map<Integer, MapChangeCollection> quests = read("quests.data", MapChangeCollection.getDefaultInstance(), MapChangeCollection::getId);
    /** The tasks each character took. */
    private final Map<Store.Character, Set<Integer>> tasks = new HashMap<>();

    private static <T extends Message> Map<Integer, T> read(String file, T prototype, ToIntFunction<T> id) {
        Map<Integer, T> entries = new HashMap<>();
        for (T entry : DataFile.read(new FileHandle(new File(WorldMap.DATA, file)), prototype)) {
            entries.put(id.applyAsInt(entry), entry);
        }
        return entries;
    }

    /**
     * Takes one of the task giver's tasks, which the character's level allows and which it didn't
     * take yet, or a resettable one that it has done.
     */
    synchronized String task(Store.Character character, Upgrades.Task giver, OutfitRequest.TaskRequest request) {
        MapChangeCollection quest = quests.get((int) request.getTaskId());
        if (quest == null || !giver.getTaskIdsList().contains(quest.getId())
                || quest.getRequiredLevel() > character.getLevel()
                || !tasks.computeIfAbsent(character, c -> new HashSet<>()).add(quest.getId())
                && !(quest.getResettable() && character.getCompletedQuests().contains(quest.getId()))) {
            return "Not possible.";
        }
        return null;
    }

    private static String pay(Store.Character character, long gold) {
        if (gold > character.getGold()) {
            return "Not enough gold.";
        }
        character.setGold(character.getGold() - gold);
        return null;
    }

    /** Buys an addon at the clothing NPC. */
    String request(Store.Character character, OutfitRequest.Request request) {
        AchievementDef addon = addons.get(request.getAddonId());
        return addon == null || !addon.getForSale() ? "Not possible."
                : own(character, character.getLooks().addons, addon.getId(), addon.getPrice().getGold());
    }

    String mount(Store.Character character, OutfitRequest.MountPurchase purchase) {
        MountTemplate mount = mounts.get(purchase.getMountId());
        return mount == null || mount.getGoldPrice() <= 0 ? "Not possible."
                : own(character, character.getLooks().mounts, mount.getId(), mount.getGoldPrice());
    }

    String outfit(Store.Character character, OutfitRequest.Entry entry) {
        MonsterDef outfit = outfits.get(entry.getOutfitId());
        return outfit == null || !outfit.getForSale() ? "Not possible."
                : own(character, character.getLooks().outfits, outfit.getId(), outfit.getGoldPrice());
    }

    String pet(Store.Character character, OutfitRequest.PetPurchase purchase) {
        PetDefinition pet = pets.get(purchase.getPetId());
        return pet == null || pet.getPrice().getGold() <= 0 ? "Not possible."
                : own(character, character.getLooks().pets, pet.getId(), pet.getPrice().getGold());
    }

    private static String own(Store.Character character, Set<Integer> owned, int id, long gold) {
        synchronized (character.getLooks()) {
            if (owned.contains(id)) {
                return "You already have this.";
            }
            String refusal = pay(character, gold);
            if (refusal == null) {
                owned.add(id);
            }
            return refusal;
        }
    }

    /**
     * The blacksmith raises or lowers one attribute of an upgradable backpack item by one, the
     * raise for ItemValues.capAttributeCost and the items of the NPC's upgrade data; or it fixes
     * the item's used energy for ItemValues.rarityAdjustedLevel gold, or ItemValues.rarityAdjustedDamage
     * of the account's coins (which coins pays, answering whether they were enough).
     */
    static String upgrade(Store.Character character, Upgrades.UpgradeData data, OutfitRequest.UpgradeRequest request,
            java.util.function.LongPredicate coins) {
        TreeMap<Integer, ItemStack> backpack = character.getItems().backpack;
        ItemStack item = backpack.get(request.getItem().getInstanceId());
        if (item == null || item.getItemId() != request.getItem().getItemId()
                || !InventoryService.definition(item.getItemId()).getUpgradable()) {
            return "Not possible.";
        }
        ItemAttributes.Builder attributes = item.getAttributes().toBuilder();
        ItemRecord record = InventoryService.definition(item.getItemId());
        if (request.getFixEnergy()) {
            String refusal = !request.getUseShopCoins() ? pay(character, ItemValues.rarityAdjustedLevel(record))
                    : coins.test(ItemValues.rarityAdjustedDamage(record)) ? null : "Not enough coins.";
            if (refusal == null) {
                backpack.put(item.getInstanceId(), item.toBuilder().setAttributes(attributes.clearUsedEnergy()).build());
            }
            return refusal;
        }
        ItemAttributes.Upgrades.Builder upgrades = attributes.getUpgradesBuilder();
        int step = request.getDowngrade() ? -1 : 1;
        switch (request.getType()) {
            case ATTACK:
                upgrades.setAttack(upgrades.getAttack() + step);
                break;
            case ARMOR:
                upgrades.setArmor(upgrades.getArmor() + step);
                break;
            case MAGIC:
                upgrades.setMagic(upgrades.getMagic() + step);
                break;
            default:
                return "Not possible.";
        }
        if (upgrades.getAttack() < 0 || upgrades.getArmor() < 0 || upgrades.getMagic() < 0) {
            return "Not possible.";
        }
        if (!request.getDowngrade()) {
            int total = item.getAttributes().getUpgrades().getAttack() + item.getAttributes().getUpgrades().getArmor()
                    + item.getAttributes().getUpgrades().getMagic();
            Map<Integer, Integer> needed = new HashMap<>();
            for (Upgrades.UpgradeData.UpgradeEntry entry : data.getEntriesList()) {
                if (entry.getMinLevel() <= total / 5 + 1) {
                    needed.merge(entry.getItemId(), entry.getBaseAmount()
                            + entry.getAmountPerLevel() * (total / 5 + 1 - entry.getMinLevel()), Integer::sum);
                }
            }
            for (Map.Entry<Integer, Integer> need : needed.entrySet()) {
                if (count(backpack, need.getKey()) < need.getValue()) {
                    return "You don't have the items.";
                }
            }
            String refusal = pay(character, ItemValues.capAttributeCost(item));
            if (refusal != null) {
                return refusal;
            }
            needed.forEach((itemId, amount) -> take(backpack, itemId, amount));
        }
        backpack.put(item.getInstanceId(), item.toBuilder().setAttributes(attributes).build());
        return null;
    }

    /**
     * The herbalist uses one herb of the backpack on an upgradable item, for as much gold as
     * DurationCalculator gives for each of the item's count: the item's level rises by the herb's
     * timing base and its bonus by the herb's timing scaling.
     */
    static String herb(Store.Character character, OutfitRequest.HerbUpgrade upgrade) {
        TreeMap<Integer, ItemStack> backpack = character.getItems().backpack;
        ItemStack item = backpack.get(upgrade.getItem().getInstanceId());
        ItemStack herb = backpack.get(upgrade.getHerb().getInstanceId());
        if (item == null || herb == null || item == herb || item.getItemId() != upgrade.getItem().getItemId()
                || herb.getItemId() != upgrade.getHerb().getItemId()
                || !InventoryService.definition(item.getItemId()).getUpgradable()
                || !(InventoryService.definition(herb.getItemId()).getFlags().getHerb()
                        || InventoryService.definition(herb.getItemId()).getFlags().getPlant())) {
            return "Not possible.";
        }
        ItemRecord herbRecord = InventoryService.definition(herb.getItemId());
        String refusal = pay(character, item.getCount() * DurationCalculator.calculateDuration(item, herbRecord));
        if (refusal != null) {
            return refusal;
        }
        ItemAttributes.Builder attributes = item.getAttributes().toBuilder();
        attributes.getStatsBuilder()
                .setLevel(attributes.getStats().getLevel() + herbRecord.getTiming().getBase())
                .setBonus(attributes.getStats().getBonus() + herbRecord.getTiming().getScaling());
        backpack.put(item.getInstanceId(), item.toBuilder().setAttributes(attributes).build());
        take(backpack, herb.getItemId(), 1);
        return null;
    }

    /**
     * The blesser raises an upgradable backpack item's level by one for RarityMath.getExpForLevel
     * gold, giving up the selected items of the same rarity; or resets its level to 0.
     */
    static String bless(Store.Character character, app.proto.ShopProto.OutfitRequest request) {
        TreeMap<Integer, ItemStack> backpack = character.getItems().backpack;
        ItemStack item = backpack.get(request.getItem().getInstanceId());
        if (item == null || item.getItemId() != request.getItem().getItemId()
                || !InventoryService.definition(item.getItemId()).getUpgradable()) {
            return "Not possible.";
        }
        ItemRecord record = InventoryService.definition(item.getItemId());
        int level = RarityMath.getAttributeLevel(item);
        ItemAttributes.Builder attributes = item.getAttributes().toBuilder();
        if (request.hasKind()) {
            backpack.put(item.getInstanceId(), item.toBuilder().setAttributes(attributes.clearLevel()).build());
            return null;
        }
        if (level >= 10 || request.getSelection().getItemsCount() == 0) {
            return "Not possible.";
        }
        for (ItemStack sacrifice : request.getSelection().getItemsList()) {
            ItemStack there = backpack.get(sacrifice.getInstanceId());
            if (there == null || there == item || there.getItemId() != sacrifice.getItemId()
                    || InventoryService.definition(there.getItemId()).getRarity() != record.getRarity()) {
                return "Not possible.";
            }
        }
        String refusal = pay(character, RarityMath.getExpForLevel(record, level));
        if (refusal != null) {
            return refusal;
        }
        for (ItemStack sacrifice : request.getSelection().getItemsList()) {
            backpack.remove(sacrifice.getInstanceId());
        }
        attributes.getLevelBuilder().setValue(level + 1);
        backpack.put(item.getInstanceId(), item.toBuilder().setAttributes(attributes).build());
        return null;
    }

    private static int count(TreeMap<Integer, ItemStack> backpack, int itemId) {
        int count = 0;
        for (ItemStack stack : backpack.values()) {
            count += stack.getItemId() == itemId ? stack.getCount() : 0;
        }
        return count;
    }

    /** Takes the amount of the item from the backpack's stacks, emptied stacks leaving it. */
    private static void take(TreeMap<Integer, ItemStack> backpack, int itemId, int amount) {
        for (ItemStack stack : new java.util.ArrayList<>(backpack.values())) {
            if (amount > 0 && stack.getItemId() == itemId) {
                int taken = Math.min(amount, stack.getCount());
                amount -= taken;
                if (taken == stack.getCount()) {
                    backpack.remove(stack.getInstanceId());
                } else {
                    backpack.put(stack.getInstanceId(), stack.toBuilder().setCount(stack.getCount() - taken).build());
                }
            }
        }
    }
}
