/*
 * Public entry points for cancelling the Job found in an event source; both methods forward
 * straight to JobImplKt, which does the lookup and the mask handling.
 */
package app.job;

import app.events.EventSource;

import java.util.concurrent.CancellationException;

public final class JobKt {

    public static final void cancelJob(EventSource context, CancellationException cause) {
        JobImplKt.cancelRegistered(context, cause);
    }

    public static void cancelJob$default(EventSource context, CancellationException cause, int mask, Object marker) {
        JobImplKt.cancelRegisteredDefault(context, cause, mask, marker);
    }

}
