/*
 * Tracks progress since the last reset: elapsed ticks, counter gain and gold gain are measured
 * against values captured in reset. update runs at most once per wall-clock second, adds the
 * current counter and a star rating to two rolling windows sized to an hour of seconds, and
 * derives two per-hour rates from the change in the counter across the window.
 */
package app.ui;

import app.util.Clock;
import app.combat.CombatModel.CombatInfo;
import app.client.BattleChecks;
import app.client.StarRating;
import app.world.GameWorld;

import java.util.concurrent.TimeUnit;

public class TimeTracker{
    /**
     * 3600, used both as the window size and to scale per-second figures up to per hour.
     */
    private static final int HOUR_SECONDS = (int)
            TimeUnit.HOURS.toSeconds(1);

    private final GameWorld player;
    private final Clock clock;
    private final RollingSum smoothingA;
    private final RollingSum smoothingB;
    private long firstRate;
    private long secondRate;
    private long startTicks;
    private long startCounter;
    /**
     * Holds the player's gold at reset; getHealthGain returns the gold gained since then.
     */
    private float startHealth;
    private long lastUpdateSeconds;

    public TimeTracker(GameWorld player) {
        this(player, new Clock());
    }

    TimeTracker(GameWorld player, Clock clock) {
        this.player = player;
        this.clock = clock;
        smoothingA = new RollingSum(HOUR_SECONDS);
        smoothingB = new RollingSum(HOUR_SECONDS);
        // reset reads values from player, so player must be assigned first.
        reset();
    }

    public long getSecondRate() {
        return secondRate;
    }

    public long getFirstRate() {
        return firstRate;
    }

    public long getElapsedTicks() {
        return player.getTotalTime() - startTicks;
    }

    public float getHealthGain() {
        return player.getGold() - startHealth;
    }

    public long getCounterGain() {
        return player.getCounter() - startCounter;
    }

    public void reset() {
        lastUpdateSeconds = 0;
        firstRate = 0;
        secondRate = 0;
        startTicks = player.getTotalTime();
        startCounter = player.getCounter();
        startHealth = player.getGold();
        smoothingA.clear();
        smoothingB.clear();
    }

    public void update() {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(clock.now());
        // Further calls within the same second are ignored, so each window gets at most one sample
        // per second whatever the frame rate.
        if (seconds == lastUpdateSeconds) return;
        lastUpdateSeconds = seconds;
        smoothingA.add(player.getCounter());
        int starCount = BattleChecks.getValue(player.getEffects(),
                CombatInfo.CombatKind.DUNGEON);
        int herolevel = player.getPlayer().getLevel();
        smoothingB.add(StarRating.rating(starCount, herolevel));
        // Counter change from the oldest sample in window A to now, e.g. 5000 now and 2000 oldest
        // gives 3000.
        double difference = player.getCounter() - smoothingA.getOldest();
        // Scales by the number of samples: with 3600 samples and a difference of 3000 the rate is
        // 3600*3000/3600 = 3000 per hour, with 60 samples it is 180000.
        firstRate = (long) (HOUR_SECONDS * difference /
                smoothingA.getSampleCount());
        // Divides by the sum of the star ratings in window B instead of the sample count, so the
        // rate is weighted by rating.
        secondRate = (long) (HOUR_SECONDS * difference /
                smoothingB.getTotal());
    }
}
