/*
 * Fixed tables for premium offers (days granted, price, points and bonus points per offer type)
 * plus the time arithmetic for extending or upgrading a subscription, in seconds.
 */
package app.client;

import java.util.concurrent.TimeUnit;
import app.util.Clock;
import app.proto.BenefitTemplate;
import app.proto.Premium;

public class RewardCalculator {

    /**
     * Only the 30, 90 and 365 day offers give points; the 7 and 15 day and unlisted types give 0.
     */
    public static int getPointValue(BenefitTemplate.Offer.OfferType type) {
        switch (type) {
            case DAYS_30:  return 1000;
            case DAYS_90:  return 3000;
            case DAYS_365: return 12000;
            default:       return 0;
        }
    }

    public static int getDays(BenefitTemplate.Offer.OfferType type) {
        switch (type) {
            case DAYS_7:   return 7;
            case DAYS_15:  return 15;
            case DAYS_30:  return 30;
            case DAYS_90:  return 90;
            case DAYS_365: return 365;
            default:       return 0;
        }
    }

    public static int getPrice(BenefitTemplate.Offer.OfferType type) {
        switch (type) {
            case DAYS_7:   return 150;
            case DAYS_15:  return 300;
            case DAYS_30:  return 500;
            case DAYS_90:  return 1500;
            case DAYS_365: return 6000;
            default:       return 0;
        }
    }

    /**
     * Three times getPointValue for each type that has points.
     */
    public static int getBonusPoints(BenefitTemplate.Offer.OfferType type) {
        switch (type) {
            case DAYS_30:  return 3000;
            case DAYS_90:  return 9000;
            case DAYS_365: return 36000;
            default:       return 0;
        }
    }

    /**
     * Compute the new expiry in seconds: the later of the given time and now,
     * extended by the given number of days.
     */
    public static long computeExpiry(Clock clock, long currentRemainingSec, long daysToAdd) {
        long now = TimeUnit.MILLISECONDS.toSeconds(clock.now());
        // currentRemainingSec is compared with the current time, so it acts as an absolute expiry;
        // one already past restarts from now, and 30 days then adds 2,592,000 seconds.
        long base = Math.max(currentRemainingSec, now);
        return base + TimeUnit.DAYS.toSeconds(daysToAdd);
    }

    /**
     * Compute the credit for moving between premium tiers as a fraction of the remaining amount.
     * Only upgrades give a credit.
     */
    public static long computeUpgradeDiscount(Premium.Tier.PremiumState oldState,
                                              Premium.Tier.PremiumState newState,
                                              long remainingSec) {
        // Integer division truncates: with 600 seconds left, DEFAULT to BRONZE gives 300, DEFAULT
        // to GOLD 100, BRONZE to GOLD 200; downgrades and any other pair give 0.
        if (remainingSec <= 0) return 0;
        if (oldState == newState) return 0;
        if (oldState == Premium.Tier.PremiumState.DEFAULT && newState == Premium.Tier.PremiumState.BRONZE) {
            return remainingSec / 2;
        } else if (oldState == Premium.Tier.PremiumState.DEFAULT && newState == Premium.Tier.PremiumState.GOLD) {
            return remainingSec / 6;
        } else if (oldState == Premium.Tier.PremiumState.BRONZE && newState == Premium.Tier.PremiumState.GOLD) {
            return remainingSec / 3;
        }
        return 0;
    }
}
