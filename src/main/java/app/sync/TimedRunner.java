package app.sync;

import app.connection.RequestTimeoutException;

import java.util.concurrent.atomic.AtomicReference;

public class TimedRunner {

    public static <T> T runWithTimeout(TimedTask<T> task, int timeoutMilliseconds) {
        AtomicReference<T> result = new AtomicReference<>();
        Thread thread = new Thread(() -> storeResult(result, task));
        thread.start();
        try {
            thread.join(timeoutMilliseconds);
        } catch (InterruptedException e) {
            return task.onError(new RequestTimeoutException());
        }
        return thread.isAlive() ? task.onError(new RequestTimeoutException()) : result.get();
    }

    private static <T> void storeResult(AtomicReference<T> result, TimedTask<T> task) {
        result.set(task.call());
    }

    public interface TimedTask<T> {
        T call();

        T onError(Exception error);
    }

}
