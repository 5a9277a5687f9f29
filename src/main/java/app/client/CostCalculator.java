/*
 * Computes dust costs and bonus points from monster levels. baseCost picks a price by level band;
 * costForCount and countAffordable both grow it tenfold per step, capped at three steps.
 * bonusForLevel and totalBonus turn the affordable count for each bestiary entry into bonus
 * points.
 */
package app.client;

import app.data.GameDataProto.MarketItem;
import app.proto.BoostProtocol.BestiaryData;
import app.proto.BoostProtocol.DropEntry;
import app.data.MonsterData;

public class CostCalculator {
    /**
     * Level 99 costs 10, level 499 costs 50, and above that each started thousand adds 100: level
     * 1500 gives (1 + 1) * 100 = 200.
     */
    private static int baseCost(int level) {
        if (level < 100) {
            return 10;
        }
        if (level < 500) {
            return 50;
        }
        return (level / 1000 + 1) * 100;
    }

    public static int tierCost(int tier) {
        switch (tier) {
            case 1:
                return 5;
            case 2:
                return 15;
            case 3:
                return 60;
            default:
                return 0;
        }
    }

    public static int scaleCost(int scale) {
        return scale * 5;
    }

    /**
     * Three affordable steps give 3 points, two give 1, and one or none give 0.
     */
    public static int bonusForLevel(MarketItem monster, DropEntry entry) {
        int levels = monster.getStats().getLevel();
        int affordable = countAffordable(levels, entry.getKills());
        if (affordable == 3) return 3;
        if (affordable == 2) return 1;
        return 0;
    }

    public static int totalBonus(BestiaryData data, MonsterData monsters) {
        int total = 0;
        for (DropEntry d : data.getEntriesList()) {
            total += CostCalculator.bonusForLevel(monsters.get(d.getMonsterId()), d);
        }
        return total;
    }

    /**
     * Counts outside 1 to 3 cost 0; level 200 with count 3 gives 50 * 10 * 10 = 5000.
     */
    public static int costForCount(int level, int count) {
        if (count == 0 || count > 3) return 0;
        int cost = baseCost(level);
        for (int i = 0; i < count - 1; i++) {
            cost *= 10;
        }
        return cost;
    }

    public static int scaleRefundCost(int scale) {
        return scale * 5;
    }

    /**
     * Level 50 with 150 dust gives 2: the 10 and 100 thresholds are met, but 1000 is not.
     */
    public static int countAffordable(int level, long dust) {
        int count = 0;
        int cost = baseCost(level);
        while (dust >= cost && count < 3) {
            count++;
            cost *= 10;
        }
        return count;
    }
}
