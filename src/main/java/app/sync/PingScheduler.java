/*
 * Decides when to send heartbeat requests and judges server liveness from the time of the last
 * received message. Callers poll maybePing, which returns a heartbeat once more than one interval
 * has passed since the last ping. They must call markReceived for each incoming message, or isIdle
 * and isTimedOut turn true. By default a heartbeat goes out after 3 seconds, and the server counts
 * as timed out after 6 seconds of silence.
 */
package app.sync;

import app.util.Clock;

import app.net.PendingRequest;
import app.protocol.ClientProtocol.ClientRequest;

import java.util.concurrent.TimeUnit;

public class PingScheduler {

    private static final long DEFAULT_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(3);
    private static final long DEFAULT_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(6);
    /**
     * One heartbeat message is built once and shared by every ping.
     */
    private static final ClientRequest EMPTY_REQUEST = ClientRequest.newBuilder()
            .setHeartbeat(ClientRequest.Heartbeat.getDefaultInstance())
            .build();

    private final Clock clock;
    private final long intervalNanos;
    private final long timeoutNanos;

    private long lastPingNanos;
    private long lastReceivedNanos;

    public PingScheduler() {
        this(new Clock(), DEFAULT_INTERVAL_NANOS, DEFAULT_TIMEOUT_NANOS);
    }

    PingScheduler(Clock clock, long intervalNanos, long timeoutNanos) {
        this.clock = clock;
        this.intervalNanos = intervalNanos;
        this.timeoutNanos = timeoutNanos;
        // Both stamps start at construction, so a new scheduler is neither idle nor timed out and
        // waits a full interval before its first ping.
        this.lastPingNanos = clock.nanoTime();
        this.lastReceivedNanos = clock.nanoTime();
    }

    /**
     * True once the server has been silent for longer than one ping interval.
     */
    public boolean isIdle() {
        return clock.nanoTime() - lastReceivedNanos > intervalNanos;
    }

    public boolean isTimedOut() {
        return clock.nanoTime() - lastReceivedNanos > timeoutNanos;
    }

    public PendingRequest maybePing() {
        if (clock.nanoTime() - lastPingNanos > intervalNanos) {
            // Stamping here restarts the interval, so repeated calls within it return null.
            markPinged();
            return new PendingRequest(EMPTY_REQUEST, 0);
        } else {
            return null;
        }
    }

    public void markReceived() {
        lastReceivedNanos = clock.nanoTime();
    }

    public void markPinged() {
        lastPingNanos = clock.nanoTime();
    }
}
