package app.client;

import java.util.concurrent.TimeUnit;

import app.util.Clock;
import protocol.PlayerData.PunishmentRecord;
import protocol.PlayerData.PunishmentRecord.Verdict;

public class PunishmentRules {

    /**
     * INNOCENT scales by the tier of value. GUILTY gives half the punishment count, at least 1
     * (e.g. 5 gives 2.5). Every other verdict gives the count, at least 1.
     */
    private static float scaleByVerdict(int value, Verdict verdict, int punishmentCount) {
        switch (verdict) {
            case INNOCENT:  return getTierMultiplier(value);
            case GUILTY:    return Math.max(1f, punishmentCount / 2f);
            default:         return Math.max(1, punishmentCount);
        }
    }

    public static float computeFinalValue(boolean applyReduction, int value,
                                          Verdict verdict, int punishmentCount) {
        float verdictFactor = scaleByVerdict(value, verdict, punishmentCount);
        // Reduction halves the result, e.g. a factor of 4 becomes 2.0.
        float reductionFactor = applyReduction ? 0.5f : 1f;
        return verdictFactor * reductionFactor;
    }

    /**
     * Thresholds: 99 gives 0.25, 100 gives 0.5, 250 gives 0.75, and 500 or more gives 1.
     */
    private static float getTierMultiplier(int value) {
        if (value < 100) return 0.25f;
        if (value < 250) return 0.5f;
        if (value < 500) return 0.75f;
        return 1f;
    }

    private static int countRecentEntries(PunishmentRecord record, Clock clock) {
        long now = TimeUnit.MILLISECONDS.toSeconds(clock.now());
        int count = 0;
        for (PunishmentRecord.Offense entry : record.getOffensesList()) {
            // Counts offenses whose timestamp is at most one day old, boundary included.
            // Timestamps are in seconds.
            if (now - entry.getTimestamp() <= TimeUnit.DAYS.toSeconds(1)) {
                count++;
            }
        }
        return count;
    }

    public static int applyDoomPenalty(Verdict verdict, int category) {
        // Integer halving, e.g. 7 becomes 3.
        if (verdict == Verdict.DOOMED) return category / 2;
        return category;
    }

    public static Verdict judgeVerdict(PunishmentRecord record, Clock clock) {
        // DOOMED is returned only for exactly 15 offenses. Any other total of 5 or more gives
        // PUNISHED.
        if (record.getOffensesList().size() == 15) {
            return Verdict.DOOMED;
        } else if (record.getOffensesList().size() < 5 && countRecentEntries(record, clock) < 3) {
            if (!record.getOffensesList().isEmpty()) {
                return Verdict.GUILTY;
            } else {
                return Verdict.INNOCENT;
            }
        } else return Verdict.PUNISHED;
    }

    public static boolean isPunished(Verdict verdict) {
        return verdict == Verdict.PUNISHED || verdict == Verdict.DOOMED;
    }
}
