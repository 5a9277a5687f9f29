/*
 * Runs a task's call on a new thread and waits up to the given milliseconds for it. A normal
 * result arrives through an AtomicReference. A timeout, an interruption of the waiting thread, or
 * a RuntimeException from the task is instead passed to the task's onError, whose return value
 * becomes the result.
 */
package app.sync;

import app.connection.RequestTimeoutException;

import java.util.concurrent.atomic.AtomicReference;

public class TimedRunner {

    public static <T> T runWithTimeout(TimedTask<T> task, int timeoutMilliseconds) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                storeResult(result, task);
            } catch (RuntimeException e) {
                failure.set(e);
            }
        });
        thread.start();
        try {
            // Thread.join(0) waits without limit, so a zero timeout means no timeout at all.
            thread.join(timeoutMilliseconds);
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag and interrupts the worker before reporting a
            // timeout.
            Thread.currentThread().interrupt();
            thread.interrupt();
            return task.onError(new RequestTimeoutException());
        }
        if (thread.isAlive()) {
            thread.interrupt();
            return task.onError(new RequestTimeoutException());
        }
        return failure.get() != null ? task.onError(failure.get()) : result.get();
    }

    private static <T> void storeResult(AtomicReference<T> result, TimedTask<T> task) {
        result.set(task.call());
    }

    public interface TimedTask<T> {
        T call();

        T onError(Exception error);
    }

}
