/*
 * Turns a player's PvP kill record into a penalty state and scales a value by that state.
 * judgeVerdict reads the kill list against the clock, and its result feeds computeFinalValue,
 * applyDoomPenalty or isPunished.
 */
package app.client;

import java.util.concurrent.TimeUnit;

import app.util.Clock;
import app.proto.PlayerProto.PvpData;
import app.proto.PlayerProto.PvpData.PenaltyState;

public class PunishmentRules {

    /**
     * INNOCENT scales by value tier; GUILTY by half the punishment count, at least 1 (5 gives
     * 2.5); any other state by the full count, at least 1.
     */
    private static float scaleByVerdict(int value, PenaltyState verdict, int punishmentCount) {
        switch (verdict) {
            case INNOCENT:  return getTierMultiplier(value);
            case GUILTY:    return Math.max(1f, punishmentCount / 2f);
            default:         return Math.max(1, punishmentCount);
        }
    }

    public static float computeFinalValue(boolean applyReduction, int value,
                                          PenaltyState verdict, int punishmentCount) {
        float verdictFactor = scaleByVerdict(value, verdict, punishmentCount);
        // Halved when applyReduction is set: INNOCENT with value 300 gives 0.75, then 0.375.
        float reductionFactor = applyReduction ? 0.5f : 1f;
        return verdictFactor * reductionFactor;
    }

    private static float getTierMultiplier(int value) {
        // Below 100 gives 0.25, 100 to 249 gives 0.5, 250 to 499 gives 0.75, 500 and up gives 1.
        if (value < 100) return 0.25f;
        if (value < 250) return 0.5f;
        if (value < 500) return 0.75f;
        return 1f;
    }

    private static int countRecentEntries(PvpData record, Clock clock) {
        // The clock reports milliseconds and kill times are compared as seconds; any kill at most
        // 86400 seconds old, or dated after now, counts.
        long now = TimeUnit.MILLISECONDS.toSeconds(clock.now());
        int count = 0;
        for (PvpData.Kill entry : record.getKillList()) {
            if (now - entry.getTime() <= TimeUnit.DAYS.toSeconds(1)) {
                count++;
            }
        }
        return count;
    }

    public static int applyDoomPenalty(PenaltyState verdict, int category) {
        // Integer halving rounds down: 7 becomes 3.
        if (verdict == PenaltyState.DOOMED) return category / 2;
        return category;
    }

    public static PenaltyState judgeVerdict(PvpData record, Clock clock) {
        // DOOMED is returned for 15 or more offenses. Any other total of 5 or more gives
        // PUNISHED.
        if (record.getKillList().size() >= 15) {
            return PenaltyState.DOOMED;
        } else if (record.getKillList().size() < 5 && countRecentEntries(record, clock) < 3) {
            if (!record.getKillList().isEmpty()) {
                return PenaltyState.GUILTY;
            } else {
                return PenaltyState.INNOCENT;
            }
        } else return PenaltyState.PUNISHED;
    }

    public static boolean isPunished(PenaltyState verdict) {
        return verdict == PenaltyState.PUNISHED || verdict == PenaltyState.DOOMED;
    }
}
