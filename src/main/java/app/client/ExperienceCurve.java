package app.client;

/**
 * A monster's bestiary tiers as a curve of kills: the tier that a number of kills reaches and the
 * kills that a tier takes, both from the prices that CostCalculator gives for the monster's
 * bestiary level.
 */
public class ExperienceCurve {

    /**
     * The tier reached with the kills, 0 to 3.
     */
    public static int levelFor(int level, long experience) {
        return CostCalculator.countAffordable(level, experience);
    }

    /**
     * The kills that the tier takes; 0 for tier 0 and for tiers past 3.
     */
    public static int expFor(int level, int tier) {
        return CostCalculator.costForCount(level, tier);
    }
}
