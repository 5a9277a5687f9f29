/*
 * Adds up to two durations for an item, each a base value doubled once for every full thousand of
 * a stat: the level stat when the timing base is positive, and the bonus stat when scaling is
 * positive.
 */
package app.client;

import app.proto.ItemProto.ItemStack;
import app.data.ItemDefs.ItemRecord;

public class DurationCalculator {
    private static long doubleRepeatedly(long value, int times) {
        while (times > 0) {
            value *= 2;
            times--;
        }
        return value;
    }

    public static long calculateDuration(ItemStack instance, ItemRecord def) {
        long duration = 0;
        if (def.getTiming().getBase() > 0) {
            duration += doubleRepeatedly(1000, instance.getAttributes().getStats().getLevel() / 1000);
        }
        if (def.getTiming().getScaling() > 0) {
            int bonus = instance.getAttributes().getStats().getBonus();
            // E.g. level 2500 gives 1000 doubled twice, which is 4000, and bonus 1500 starts from
            // 2000 and doubles once, which is also 4000.
            int base = bonus >= 500 ? 2000 : 1000;
            duration += doubleRepeatedly(base, bonus / 1000);
        }
        return duration;
    }
}
