package app.notices;

import app.net.ActionQueue;
import app.net.PendingRequest;
import app.sync.PerfReporter;
import app.sync.PingScheduler;

/**
 * Keeps the game connection alive: sends the heartbeat and the performance report when they are
 * due.
 */
public class Notifier {
    private final ActionQueue connection;
    private final PingScheduler ping = new PingScheduler();
    private final PerfReporter perf = new PerfReporter();

    public Notifier(ActionQueue connection) {
        this.connection = connection;
    }

    public void update() {
        perf.updateFrameTime();
        PendingRequest heartbeat = ping.maybePing();
        if (heartbeat != null) {
            connection.enqueue(heartbeat);
        }
        PendingRequest report = perf.maybeReport();
        if (report != null) {
            connection.enqueue(report);
        }
    }
}
