/*
 * Sends a statistics snapshot from the TimeTracker to the server inside a settings-update action,
 * at most once every 15 minutes. sendPosition can be called often. The interval counts from the
 * last send, or from construction for the first send.
 */
package app.core;

import app.net.ActionQueue;
import app.proto.ClientMessage.ActionMessage;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.CaptchaProto.Statistics;
import app.ui.TimeTracker;
import app.util.Clock;
import java.util.concurrent.TimeUnit;

public class PositionSender {

    private static final long INTERVAL_MS = TimeUnit.MINUTES.toMillis(15L);

    private final TimeTracker settings;
    private final ActionQueue network;
    private final Clock clock;

    private long lastSent;

    PositionSender(TimeTracker settings, ActionQueue network, Clock clock) {
        this.settings = settings;
        this.network = network;
        this.clock = clock;
        // Starting at construction time delays the first send by a full interval instead of
        // sending right away.
        lastSent = clock.now();
    }

    public PositionSender(TimeTracker settings, ActionQueue network) {
        this(settings, network, new Clock());
    }

    public void sendPosition() {
        long now = clock.now();

        if (now - lastSent < INTERVAL_MS) {
            return;
        }

        lastSent = now;
        // Reads five tracker values at send time. The health gain is narrowed to int by a cast.
        network.send(ActionMessage
                .newBuilder()
                .setSettingsUpdate(SettingsUpdate
                        .newBuilder()
                        .setStatistics(Statistics
                                .newBuilder()
                                .setFirstRate(settings.getFirstRate())
                                .setSecondRate(settings.getSecondRate())
                                .setCounterGain(settings.getCounterGain())
                                .setElapsedTicks(settings.getElapsedTicks())
                                .setHealthGain((int) settings.getHealthGain())))
                .build());
    }

}
