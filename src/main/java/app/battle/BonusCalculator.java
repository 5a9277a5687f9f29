/*
 * Maps boost kinds to numeric bonuses with two static switch lookups: an experience bonus that
 * grows with an iteration count and a capped level, and a fixed value per boost type.
 */
package app.battle;

import app.proto.BoostProtocol.PlayerBoost.BoostKey;
import app.proto.BoostProtocol.BoostType;

public class BonusCalculator {
    public static long computeBonusExp(BoostKey key, int iter, int level) {
        switch (key) {
            case EXPERIENCE_30_PERCENT:
            case ACTIVATE_BESTIARY:
            case DOES_NOT_LOSE_ITEMS_ON_DEATH:
            case REDUCE_DEATH_PENALTY_BY_50_PERCENT:
            case ADDING_1000_HEALTH_AND_600_MANA:
            case PET_TRAINING_2_TIMES:
                // The level is capped at 3, so the multiplier is 1, 2, 4 or 8; for example iter 2
                // at level 5 gives 2 * 2000 * 8 = 32000.
                return iter * 2000 * (1L << Math.min(level, 3));
        }
        return 0L;
    }

    public static int getBonusValue(BoostType type) {
        switch (type) {
            case EXPERIENCE_30_PERCENT:
            case RAPID_RESPAWN:
                return 500;
            case GOLDEN_MONSTER_CHANCE_TWICE_MORE:
            case LOOT_AND_GOLD_TWICE_MORE:
            case ACTIVATE_BESTIARY:
                return 200;
        }
        // Any type not listed above, including every type after the listed ones, gets 100.
        return 100;
    }
}
