package app.job;

import app.events.EventSource;

import java.util.concurrent.CancellationException;

/**
 * A cancellable element that is looked up in an event source by its key.
 */
public interface Job extends EventSource.EventSink {

    Key KEY = Key.INSTANCE;

    void cancel(CancellationException cause);

    final class Key implements EventSource.EventHandler<Job> {
        static final Key INSTANCE = new Key();

        private Key() {}
    }

}
