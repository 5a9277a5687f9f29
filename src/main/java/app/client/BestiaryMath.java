package app.client;

import app.data.GameDataProto.MarketItem;

/**
 * Counts of the bosstiary.
 */
public class BestiaryMath {

    /**
     * The kills of a boss that fill its bosstiary entry: the kills that unlock it.
     */
    public static int maxCountFor(MarketItem boss) {
        return RequirementUtil.getMinimumSkill(boss);
    }
}
