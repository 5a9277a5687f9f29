/*
 * Computes loot multipliers from item tier and level, and experience point totals for leveling an
 * item. getLootMultiplier derives an effective level through getEffectiveTier, looks it up in a
 * precomputed scale table weighted per tier, and multiplies in an extra legendary bonus.
 * scaleByRarity applies the result to an integer. The point methods multiply a rarity-scaled base
 * value by level.
 */
package app.client;

import com.badlogic.gdx.utils.Array;

import app.proto.ItemProto.ItemStack;
import app.data.ItemDefs.ItemRecord;
import app.proto.ItemProto.ItemAttributes.ItemTier;

public class RarityMath
{
    private static final Array<Double> SCALE_TABLE = buildScaleTable();

    public static int getAttributeLevel(ItemStack item)
    {
        return item.getAttributes().getLevel().getValue();
    }

    private static double rarityMultiplier(ItemTier tier, int level)
    {
        // Levels above 10 reuse the last entry. For example, RARE at level 2 gives 0.417 * 0.5 +
        // 1, about 1.208.
        var baseValue = SCALE_TABLE.get(Math.min(level, SCALE_TABLE.size - 1));

        return switch (tier) {
            case RELIC: yield baseValue * 1 + 1;
            case RARE, LEGENDARY: yield baseValue * .5 + 1;
            case UNCOMMON: yield baseValue * .25 + 1;
            case COMMON: yield baseValue * .1 + 1;
            default: yield 1.0;
        };
    }

    /**
     * Builds 11 entries. Index 0 is 0, each of indices 1 to 9 adds 1/(2i+2) to the previous entry
     * (0.25, then about 0.417, 0.542 and so on up to 0.964), and index 10 is fixed at 1.0.
     */
    private static Array<Double> buildScaleTable()
    {
        Array<Double> scaleTable = new Array<>();
        scaleTable.add(0.0);

        for (int i = 1; i < 10; i++) {
            var currentLevel = i * 2 + 2;
            var scale = 1.0 / currentLevel;
            scaleTable.add(Math.min(1, scaleTable.get(scaleTable.size - 1) + scale));
        }

        scaleTable.add(1.0);

        return scaleTable;
    }

    public static double getLootMultiplier(ItemTier tier, int level, int monsterLevel)
    {
        var effectiveTier = getEffectiveTier(tier, level, monsterLevel);

        var value = rarityMultiplier(tier, effectiveTier);
        var bonus = getLegendaryBonus(tier, effectiveTier);

        return value * bonus;
    }

    private static double getLegendaryBonus(ItemTier tier, int effectiveTier)
    {
        if (tier != ItemTier.LEGENDARY) {
            return 1.0;
        }

        if (effectiveTier == 0) {
            return 1.0;
        }

        double base = 0.5;
        double exponent = 0.25;

        // Effective tier 2 gives (0.5 * 2)^0.25 / 0.75, about 1.333; tier 1 gives about 1.121.
        var baseBonus = Math.pow(base * effectiveTier, exponent);

        return baseBonus / 0.75;
    }

    /**
     * For legendary items, the level is also capped by monster level using truncating integer
     * division. Level 5 with monster level 1350 gives min(5, 3) = 3, while 950 gives 0, and 900
     * gives -1, which is clamped to 0.
     */
    public static int getEffectiveTier(ItemTier tier, int level, int monsterLevel)
    {
        var cappedLevel = Math.min(level, 10);

        if (tier != ItemTier.LEGENDARY) {
            return cappedLevel;
        }

        // One tier per 100 monster levels above 1000
        var effectiveLevel = (monsterLevel - 1000) / 100;

        // Cap at highest possible level
        var minimumLevel = Math.min(cappedLevel, effectiveLevel);

        return Math.max(minimumLevel, 0);
    }

    public static long getPoints(ItemRecord item, int currentLevel)
    {
        var baseValue = getBaseValue(item);

        return baseValue * currentLevel;
    }

    public static long getTotalPoints(ItemRecord item, int targetLevel)
    {
        long points = 0;

        // Sums base * (l + 1) for l from targetLevel - 1 down to 0, which equals base * t(t + 1) /
        // 2. A targetLevel of 3 gives six times the base; zero or less gives 0.
        for (int level = targetLevel; level > 0; level--) {
            var currentLevel = level - 1;

            points += getExpForLevel(item, currentLevel);
        }

        return points;
    }

    public static long getExpForLevel(ItemRecord item, int currentLevel)
    {
        var baseValue = getBaseValue(item);

        return baseValue * (currentLevel + 1);
    }

    private static long getBaseValue(ItemRecord item)
	{
        return switch (item.getRarity()) {
            case COMMON -> item.getBaseValue() * 100L;
            case UNCOMMON -> item.getBaseValue() * 1000L;
            case RELIC, RARE -> item.getBaseValue() * 10000L;
            case LEGENDARY -> item.getBaseValue() * 100000L;
            default -> 0L;
        };
	}

    /**
     * Values of zero or less are returned unchanged; the cast truncates, so 10 at a multiplier of
     * 1.208 becomes 12.
     */
    public static int scaleByRarity(int value, ItemTier tier, int level, int monsterLevel)
    {
        if (value <= 0) {
            return value;
        }

        return (int)(value * getLootMultiplier(tier, level, monsterLevel));
    }
}
