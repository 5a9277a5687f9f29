/*
 * Tracks a smoothed frame time and a memory figure. It turns them, together with the current
 * frames per second, into a performance-stats request at most once per 10000 clock units. Both the
 * throttle in maybeReport and the delay in updateFrameTime are measured from lastReportNanos. That
 * field starts at construction time and moves only when a report is produced.
 */
package app.sync;

import app.util.Clock;

import app.net.PendingRequest;
import app.protocol.ClientProtocol.ClientRequest;

import com.badlogic.gdx.Gdx;

public class PerfReporter {

    private final Clock clock;

    private long lastReportNanos;
    private boolean enabled;

    private long frameTime;
    private long memoryBytes;

    public PerfReporter() {
        this(new Clock());
    }

    public long getFrameTime() {
        return frameTime;
    }

    public PendingRequest maybeReport() {
        if (!enabled) {
            return null;
        }
        long stamp = clock.now();
        // Returns null until 10000 units have passed since the last report.
        if (stamp - lastReportNanos < 10000L) {
            return null;
        }
        ClientRequest request = ClientRequest.newBuilder().setPerfStats(ClientRequest.PerfStats.newBuilder()
                .setFrameTime(frameTime)
                .setFps(Gdx.graphics.getFramesPerSecond())
                .setMemoryBytes(memoryBytes))
                .build();
        lastReportNanos = stamp;
        return new PendingRequest(request, 0);
    }

    public void updateFrameTime() {
        long delay = clock.now() - lastReportNanos;
        // Example: with frameTime 100 and delay 60, prev is 80 and 60 is kept. With delay 200,
        // prev is 150 and 150 is kept, so drops are taken at once and rises only halfway. The
        // first call, while frameTime is 0, takes the delay as is.
        long prev = (delay + frameTime) / 2;
        frameTime = frameTime != 0 ? Math.min(delay, prev) : delay;
    }

    public void setMemoryBytes(long memoryBytes) {
        this.memoryBytes = memoryBytes;
    }

    public PerfReporter(Clock clock) {
        this.clock = clock;
        this.lastReportNanos = clock.now();
        this.enabled = true;
    }
}
