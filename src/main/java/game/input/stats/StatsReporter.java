/*
 * Periodically turns the collector's input statistics into an InputStats message and sends it
 * through the ActionQueue. Callers attach the listener from getInputListener to their input
 * handling and call reportIfDue regularly. Once the clock passes nextReportTime, a new random
 * deadline 5 to 10 minutes ahead is set. sendReport then builds per-key and per-cell summaries,
 * adds session ids, sends the message and clears the collected data.
 */
package game.input.stats;

import app.net.ActionQueue;
import app.platform.ApiClient;

import app.util.Clock;

import game.input.stats.ArrayStatistics;
import app.client.GameSettings;
import app.client.PackedValues;
import app.world.GameWorld;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntMap;

import app.proto.CaptchaProto.InputStats;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage.ActionMessage;

import java.util.Collection;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class StatsReporter {

    static final long minDelayMillis;
    static final long maxDelayMillis;

    static {
        TimeUnit unit = TimeUnit.MINUTES;
        minDelayMillis = unit.toMillis(5L);
        maxDelayMillis = unit.toMillis(10L);
    }

    private final ActionQueue client;
    private final ApiClient sessionProvider;
    private final Clock clock;
    private final Random random;

    private final int maxEntries;

    private final InputStatsCollector inputCollector;

    private long nextReportTime;

    public StatsReporter(GameWorld config, GameSettings filter, ActionQueue client, Stage stage, ApiClient sessionProvider) {
        // Default wiring uses a fresh Clock, an unseeded Random and a cap of 100 entries per list;
        // the package-private constructor lets these be supplied directly.
        this(config, filter, client, stage, sessionProvider, new Clock(), new Random(), 100);
    }

    StatsReporter(GameWorld config, GameSettings filter, ActionQueue client, Stage stage, ApiClient sessionProvider, Clock clock, Random random, int maxEntries) {

        this.client = client;
        this.sessionProvider = sessionProvider;
        this.clock = clock;
        this.random = random;
        this.maxEntries = maxEntries;
        inputCollector = new InputStatsCollector(config, filter, stage, clock);
        // The first report falls due 5 to 10 minutes after construction.
        nextReportTime = computeNextReportTime();
    }

    /**
     * Builds key entries from the collector's per-key map, each with the mean, standard deviation
     * and count of its durations and its not-focused count.
     */
    private Array<InputStats.KeyEntry> buildTouchStats() {
        Array<InputStats.KeyEntry> tstats = new Array<>();
        for (IntMap.Entry<KeyStats> e : inputCollector.getKeyStats()) {

            final FloatArray durationsSeconds = e.value.getDurationsSeconds();
            InputStats.KeyEntry cs = InputStats.KeyEntry.newBuilder()
                    .setKeyCode(e.key)
                    .setMean(ArrayStatistics.mean(durationsSeconds))
                    .setStandardDeviation(ArrayStatistics.standardDeviation(durationsSeconds))
                    .setCount(durationsSeconds.size)
                    .setNotFocusedCount(e.value.getNotFocusedCount())
                    .build();

            tstats.add(cs);
        }
        // Sorting by count, highest first, makes the truncation below keep the most-used entries.
        tstats.sort((l, r) -> compareTouchStats(l, r));

        if (tstats.size > maxEntries) {
            // truncate to max key value count
            tstats.removeRange(maxEntries, tstats.size - 1);
        }
        return tstats;
    }

    /**
     * Builds area entries from the per-cell touch map, unpacking each cell key into the x and y of
     * the cell's corner, with the same summaries, ordering and cap as the key entries.
     */
    private Array<InputStats.AreaEntry> buildKeyStats() {
        Array<InputStats.AreaEntry> kstats = new Array<>();
        for (IntMap.Entry<KeyStats> e : inputCollector.getTouchStats()) {

            final FloatArray durationsSeconds = e.value.getDurationsSeconds();
            InputStats.AreaEntry ks = InputStats.AreaEntry.newBuilder()
                    .setX(PackedValues.unpackFirst(e.key))
                    .setY(PackedValues.unpackSecond(e.key))
                    .setMean(ArrayStatistics.mean(durationsSeconds))
                    .setStandardDeviation(ArrayStatistics.standardDeviation(durationsSeconds))
                    .setCount(durationsSeconds.size)
                    .setNotFocusedCount(e.value.getNotFocusedCount())
                    .build();

            kstats.add(ks);
        }
        kstats.sort((l, r) -> compareKeyStats(l, r));

        if (kstats.size > maxEntries) {
            // truncate to key value count
            kstats.removeRange(maxEntries, kstats.size - 1);
        }
        return kstats;
    }

    private long computeNextReportTime() {
        // minDelayMillis is 300000 and nextInt(300000) adds 0 to 299999 ms, so a report is due at
        // least 5 and under 10 minutes after this call.
        return clock.now() + minDelayMillis + random.nextInt((int) (maxDelayMillis - minDelayMillis));
    }

    private static int compareTouchStats(InputStats.KeyEntry l, InputStats.KeyEntry r) {
        // Negating Integer.compare reverses the order, putting higher counts first.
        return -Integer.compare(l.getCount(), r.getCount());
    }

    private static int compareKeyStats(InputStats.AreaEntry l, InputStats.AreaEntry r) {
        return -Integer.compare(l.getCount(), r.getCount());
    }

    public InputAdapter getInputListener() {
        return inputCollector;
    }

    public void sendReport() {
        InputStats.Builder inputStats = InputStats.newBuilder()
                .addAllKeyEntries(buildTouchStats())
                .addAllAreaEntries(buildKeyStats())
                .setSessionId(sessionProvider.getSessionId());

        final Collection<String> sessionIds = sessionProvider.getSessionIds();

        // A null collection leaves the id list empty; each id is Base64-encoded before it is
        // added.
        if (sessionIds != null) {
            for (String sid : sessionIds) {
                inputStats.addSessionIds(Base64Coder.encodeString(sid));
                // stop adding once more than 200 ids are in the report
                if (inputStats.getSessionIdsCount() > 200) {
                    // The check runs after each add, so at most 201 ids are sent.
                    break;
                }
            }
        }

        client.send(ActionMessage
                .newBuilder()
                .setSettingsUpdate(SettingsUpdate
                        .newBuilder()
                        .setInputStats(inputStats)
                )
                .build()
        );
        // drop stats
        inputCollector.reset();
    }

    public void reportIfDue() {
        if (clock.now() < nextReportTime) {
            return;
        }
        // The deadline moves before sending, so a send that throws still leaves the next attempt 5
        // to 10 minutes away.
        nextReportTime = computeNextReportTime();
        sendReport();
    }
}
