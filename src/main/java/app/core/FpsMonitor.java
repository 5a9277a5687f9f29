/*
 * Samples the frame rate every 30 seconds. After eight consecutive samples below 45 FPS, it turns
 * on the suggest-performance-improvements setting and stores the current time. Sampling only
 * starts once seven days have passed since the stored suggestion time, which is read once in the
 * constructor.
 */
package app.core;

import app.client.GameSettings;
import app.util.Clock;
import com.badlogic.gdx.Gdx;
import java.util.concurrent.TimeUnit;

public class FpsMonitor {

    static final long REPORT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30L);
    static final long MIN_AGE_MS = TimeUnit.DAYS.toMillis(7L);

    private final GameSettings settings;
    private final Clock clock;
    private final long startTime;

    private long lastReport;
    private int lowFpsCount;
    private boolean enabled;

    FpsMonitor(GameSettings settings, Clock clock) {
        this.settings = settings;
        this.clock = clock;
        this.startTime = settings.getLastSuggestPerformanceImprovementsMillis();
        this.lastReport = clock.now();
        this.enabled = true;
    }

    public FpsMonitor(GameSettings settings) {
        this(settings, new Clock());
    }

    public void check() {
        long now = clock.now();
        boolean reportReady = now - lastReport >= REPORT_INTERVAL_MS;
        boolean ageOk = now - startTime >= MIN_AGE_MS;

        if (!reportReady || !enabled || !ageOk) {
            return;
        }

        lastReport = now;

        // Any sample at 45 FPS or above resets the streak to zero.
        if (Gdx.graphics.getFramesPerSecond() < 45) {
            ++lowFpsCount;
        } else {
            lowFpsCount = 0;
        }

        // The check is for exactly 8, so eight low samples in a row (about four minutes) fire
        // once. Further low samples push the count past 8 without firing again.
        if (lowFpsCount == 8) {
            settings.setSuggestPerformanceImprovements(true);
            settings.setLastSuggestPerformanceImprovementsMillis(now);
        }
    }
}
