/*
 * Plain JUnit checks of RewardCalculator's premium arithmetic and TaskRules' reading of quest
 * progress. A fixed Clock makes the expiry results exact to the second.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.proto.ItemCounts.InventoryCounter;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.proto.Premium.Tier.PremiumState;
import app.util.Clock;

import org.junit.Test;

/**
 * The rules that the progress jobs rest on: when a premium reward's time ends and what an upgrade
 * credits, and which quest progress counts as a finished or a running task.
 */
public class ProgressRulesTest {

    /**
     * Seconds in one day, 86400; expiries are given in seconds.
     */
    private static final long DAY = 24 * 60 * 60;

    /** A clock standing at 1000 days after the epoch. */
    private static final Clock CLOCK = new Clock() {
        @Override
        public long now() {
            // Milliseconds at day 1000 plus 999 ms; the expected results show that the extra
            // fraction of a second is dropped when the time is turned into seconds.
            return 1000 * DAY * 1000 + 999;
        }
    };

    @Test
    public void addedDaysExtendALaterExpiryAndRestartAPastOneFromNow() {
        // An expiry at day 1010 is still ahead of day 1000, so 30 days extend it to day 1040; one
        // at day 900 is past, so the 30 days count from now, giving day 1030.
        assertEquals(1040 * DAY, RewardCalculator.computeExpiry(CLOCK, 1010 * DAY, 30));
        assertEquals(1030 * DAY, RewardCalculator.computeExpiry(CLOCK, 900 * DAY, 30));
    }

    @Test
    public void onlyAnUpgradeCreditsAShareOfTheTimeLeft() {
        // From DEFAULT to BRONZE half of the time left counts, rounded down, so 600001 gives
        // 300000; from BRONZE to GOLD a third counts, so 300 gives 100. A move down to BRONZE, or
        // no time left, gives 0.
        assertEquals(300000, RewardCalculator.computeUpgradeDiscount(PremiumState.DEFAULT, PremiumState.BRONZE, 600001));
        assertEquals(100, RewardCalculator.computeUpgradeDiscount(PremiumState.BRONZE, PremiumState.GOLD, 300));
        assertEquals(0, RewardCalculator.computeUpgradeDiscount(PremiumState.GOLD, PremiumState.BRONZE, 300));
        assertEquals(0, RewardCalculator.computeUpgradeDiscount(PremiumState.DEFAULT, PremiumState.GOLD, 0));
    }

    @Test
    public void aTaskIsFinishedWhenCompletedAndRunningWhileItCounts() {
        // A completed entry counts as completed but not as ended, while an entry still counting
        // two monsters is ended but not completed.
        InventoryEntry done = InventoryEntry.newBuilder().setState(InventoryCounter.newBuilder().setCompleted(true)).build();
        InventoryEntry counting = InventoryEntry.newBuilder().setState(InventoryCounter.newBuilder().setMonstersCount(2)).build();
        assertTrue(TaskRules.isCompleted(done));
        assertFalse(TaskRules.isEnded(done));
        assertFalse(TaskRules.isCompleted(counting));
        assertTrue(TaskRules.isEnded(counting));
        // An entry with default progress counts as neither.
        assertFalse(TaskRules.isEnded(InventoryEntry.getDefaultInstance()));
    }
}
