package app.core;

import app.net.Client;
import app.proto.StateMessages.State;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Watchers are one-shot: each is removed right after its first notification. State changes are
 * detected only by polling.
 */
public class StateTracker {

    private final Client source;
    private final List<Watcher> watchers;

    private State lastState;
    private boolean done;

    public StateTracker(Client source) {
        this.source = source;
        watchers = new LinkedList<>();
    }

    private List<Watcher> findMatching(State state) {
        List<Watcher> matching = new ArrayList<>();

        // Matches are collected into a separate list, so onChange can call addWatcher without
        // altering the list being iterated.
        for (Watcher watcher : watchers) {
            if (watcher.matches(state)) {
                matching.add(watcher);
            }
        }

        return matching;
    }

    private void notifyWatchers(List<Watcher> matching) {
        lastState = null;
        // Watchers get the client's current state, which may differ from the polled state they
        // matched.
        State current = source.currentState();

        for (Watcher watcher : matching) {
            watcher.onChange(current);
        }

        // Removes every notified watcher, so each fires once.
        watchers.removeAll(matching);
    }

    public void addWatcher(Watcher watcher) {
        watchers.add(watcher);
    }

    // Returns the source's error once; after that polling does nothing.
    public Exception poll() {
        // Once an error has been returned, every later poll returns null without reading the
        // client.
        if (done) {
            return null;
        }

        Exception error = source.lastError();

        if (error != null) {
            done = true;
            return error;
        }

        State state = source.latestState();

        if (state == null) {
            lastState = null;
            return null;
        }

        boolean same = state.equals(lastState);
        List<Watcher> matching = findMatching(state);
        // Equivalent to "any watcher matches, or the state equals the previous poll's". A repeat
        // with no matches only clears lastState, so the next identical poll no longer counts as a
        // repeat.
        boolean notify = !(matching.isEmpty() && !same);
        lastState = notify ? null : state;

        if (notify) {
            notifyWatchers(matching);
        }

        return null;
    }

    public static abstract class Watcher {

        private final State.Kind expected;

        protected boolean matches(State state) {
            return state.getKind() == expected;
        }

        protected abstract void onChange(State state);

        public Watcher(State.Kind expected) {
            this.expected = expected;
        }
    }
}
