/*
 * Turns durations and counts into short strings for small UI labels, reusing one StringBuilder per
 * instance. Each call clears that builder and returns it, so the caller must use or copy the
 * result before the next call on the same instance.
 */
package app.ui;

import app.combat.CombatModel.CombatInfo.CombatKind;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.concurrent.TimeUnit;

public class CompactNumberFormatter{
    private static final ObjectSet<CombatKind> UNLIMITED_TYPES =
            ObjectSet.with(CombatKind.INSTANCE_SICKNESS, CombatKind.BESTIARY);

    private final StringBuilder builder = new StringBuilder();

    public StringBuilder formatSeconds(int seconds) {
        builder.clear();

        // Zero seconds gives an empty string; up to 180 the raw number is shown with no unit, e.g.
        // 95 gives "95".
        if (seconds == 0) return builder;
        if (seconds <= 180) return builder.append(seconds);

        long mins = TimeUnit.SECONDS.toMinutes(seconds);
        // Minutes truncate: 181 s gives "3m" and 5400 s gives "90m", while 5460 s is 91 minutes
        // and falls through to hours, giving "1h".
        if (mins <= 90) return builder.append(mins).append('m');

        return builder.append(TimeUnit.SECONDS.toHours(seconds)).append('h');
    }

    public StringBuilder formatCount(int value, CombatKind type) {
        builder.clear();
        // A count of one or less is hidden unless its kind is one of the two unlimited kinds.
        if (value <= 1 && !UNLIMITED_TYPES.contains(type))
            return builder;

        if (value <= 999) return builder.append(value);
        int k = value / 1000;
        builder.append(k);
        int unit = 100;
        // One truncated decimal digit of thousands: 1250 gives k=1, i=(1250-1000)/100=2, so
        // "1.2k"; 2000 gives "2k" because a zero digit is dropped.
        int i = (value - k * 1000) / unit;
        if (i > 0) builder.append('.').append(i);
        return builder.append('k');
    }
}
