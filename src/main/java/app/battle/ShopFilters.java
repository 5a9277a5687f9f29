/*
 * Stateless checks used to filter shop item records by membership, rarity mode, tier and hero
 * class, and a comparator for market currency stacks. Each filter value 0 means "no filter" and
 * accepts every item.
 */
package app.battle;

import com.badlogic.gdx.utils.IntSet;

import app.data.ItemDefs;
import app.proto.ItemProto;
import app.proto.MarketMessages;
import game.hero.HeroProto;

import java.util.List;

/**
 * Provides utility methods for filtering and comparing shop items.
 */
public class ShopFilters {

    /**
     * Filter 1 keeps items in the included set, filter 2 keeps items in the excluded set, and any
     * other nonzero value rejects every item.
     */
    public static boolean matchesFilter(int filter, ItemDefs.ItemRecord item, IntSet included, IntSet excluded) {
        if (filter == 0) {
            return true;
        } else if (filter == 1) {
            return included.contains(item.getId());
        } else if (filter == 2) {
            return excluded.contains(item.getId());
        }
        return false;
    }

    /**
     * Whichever currency is chosen as primary, stacks priced in it sort before stacks that are
     * not. Stacks priced in neither currency fall back to the other one.
     */
    public static int compareOffers(MarketMessages.CurrencyStack left, MarketMessages.CurrencyStack right, boolean descending, boolean useGems) {
        return useGems ? compareByGems(left, right, descending) : compareByGold(left, right, descending);
    }

    /**
     * Stacks with a gold price always come first, whatever the direction. When neither stack has a
     * gold price, the gem comparison is used only if one of them is a coin offer, and otherwise
     * the result is 0. This stops the two methods from calling each other forever.
     */
    private static int compareByGold(MarketMessages.CurrencyStack left, MarketMessages.CurrencyStack right, boolean descending) {
        if (!left.hasGoldPrice() && !right.hasGoldPrice()) {
            return (left.getCoinOffer() || right.getCoinOffer()) ? compareByGems(left, right, descending) : 0;
        }
        if (left.hasGoldPrice() && !right.hasGoldPrice()) {
            return -1;
        }
        if (!left.hasGoldPrice()) {
            return 1;
        }
        // With descending true the result equals Long.compare, and with false it is reversed. For
        // example, gold prices 5 and 8 with descending false give -1 * -1 = 1, so the 8 stack
        // sorts first.
        return (descending ? 1 : -1) * Long.compare(left.getGoldPrice(), right.getGoldPrice());
    }

    /**
     * The mirror of compareByGold: coin offers come first, and two non-coin stacks go back to the
     * gold rules.
     */
    private static int compareByGems(MarketMessages.CurrencyStack left, MarketMessages.CurrencyStack right, boolean descending) {
        if (!left.getCoinOffer() && !right.getCoinOffer()) {
            return compareByGold(left, right, descending);
        }
        if (left.getCoinOffer() && !right.getCoinOffer()) {
            return -1;
        }
        if (!left.getCoinOffer()) {
            return 1;
        }
        return (descending ? 1 : -1) * Long.compare(left.getCoinPrice(), right.getCoinPrice());
    }

    /**
     * Mode n above 0 is compared against ItemMode number n - 1, so mode 1 selects mode 0. Items
     * without a class requirement never match a nonzero mode.
     */
    public static boolean matchesRarity(int mode, ItemDefs.ItemRecord item) {
        if (mode == 0) {
            return true;
        }
        if (!item.hasClassRequirement()) {
            return false;
        }
        ItemProto.ItemDefinition.ItemMode itemMode = ItemProto.ItemDefinition.ItemMode.forNumber(mode - 1);
        return item.getClassRequirement().getMode() == itemMode;
    }

    /**
     * Takes the first requirement that is present, checking class level, then skill level, then
     * plain level. An item with none of them gets 0.
     */
    public static int getItemPower(ItemDefs.ItemRecord item) {
        if (item.hasClassRequirement()) {
            return item.getClassRequirement().getRequiredLevel();
        }
        if (item.hasSkillRequirement()) {
            return item.getSkillRequirement().getSkillLevel();
        }
        if (item.hasLevelRequirement()) {
            return item.getLevelRequirement().getLevel();
        }
        return 0;
    }

    /**
     * Unlike matchesRarity, the tier number is passed to forNumber directly, with no offset.
     */
    public static boolean matchesTier(int tier, ItemDefs.ItemRecord item) {
        if (tier == 0) {
            return true;
        }
        ItemProto.ItemAttributes.ItemTier tierValue = ItemProto.ItemAttributes.ItemTier.forNumber(tier);
        return item.getRarity() == tierValue;
    }

    /**
     * Items with no class requirement, or with an empty class list, match every category.
     * Otherwise the hero class number must be in the list.
     */
    public static boolean matchesCategory(int category, ItemDefs.ItemRecord item) {
        if (category == 0 || !item.hasClassRequirement()) {
            return true;
        }
        HeroProto.Hero.HeroClass heroClass = HeroProto.Hero.HeroClass.forNumber(category);
        List<Integer> classes = item.getClassRequirement().getHeroClassesList();
        return classes.isEmpty() || classes.contains(heroClass.getNumber());
    }
}
