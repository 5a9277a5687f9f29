/*
 * Cancels the Job registered in an event source: the source is asked for the element under
 * Job.KEY, and a Job that is found is cancelled with the given cause.
 */
package app.job;

import app.events.EventSource;

import java.util.concurrent.CancellationException;

final class JobImplKt {

    public static final void cancelRegistered(EventSource context, CancellationException cause) {
        Job job = context.dispatch(Job.KEY);
        // A source with no Job is left alone.
        if (job != null) {
            job.cancel(cause);
        }

    }

    /**
     * Example: mask 1 drops whatever cause was passed, so the Job is cancelled with null; mask 0
     * keeps the cause.
     */
    public static void cancelRegisteredDefault(EventSource context, CancellationException cause, int mask, Object marker) {
        // Bit 0 of the mask means the cause was left out.
        if ((mask & 1) != 0) {
            cause = null;
        }

        JobKt.cancelJob(context, cause);
    }

}
