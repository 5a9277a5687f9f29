/*
 * Delivers responses from an ApiClient to one-shot watchers that are chosen by response type. Each
 * poll peeks at the client's current response. The response is polled from the client and passed
 * to the matching watchers in two cases: some watcher's type matches, or the same unmatched
 * response was peeked twice in a row. Those watchers are then removed.
 */
package app.core;

import app.net.ApiClient;
import app.proto.ServerMessage.Response;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StateTracker {

    private final ApiClient source;
    private final List<Watcher> watchers;

    private Response lastState;
    private boolean done;

    public StateTracker(ApiClient source) {
        this.source = source;
        watchers = new LinkedList<>();
    }

    private List<Watcher> findMatching(Response state) {
        List<Watcher> matching = new ArrayList<>();

        for (Watcher watcher : watchers) {
            if (watcher.matches(state)) {
                matching.add(watcher);
            }
        }

        return matching;
    }

    private void notifyWatchers(List<Watcher> matching) {
        lastState = null;
        Response current = source.poll();

        for (Watcher watcher : matching) {
            watcher.onChange(current);
        }

        watchers.removeAll(matching);
    }

    public void addWatcher(Watcher watcher) {
        watchers.add(watcher);
    }

    // Returns the source's error once; after that polling does nothing.
    public Exception poll() {
        if (done) {
            return null;
        }

        Exception error = source.getError();

        if (error != null) {
            done = true;
            return error;
        }

        Response state = source.peek();

        if (state == null) {
            // An empty peek forgets the remembered state, so an unmatched response must be seen on
            // two polls in a row before it is drained.
            lastState = null;
            return null;
        }

        // lastState only ever holds a peeked response that matched no watcher.
        boolean same = state.equals(lastState);
        List<Watcher> matching = findMatching(state);
        // This means: some watcher matches, or the state equals the previous unmatched one. A new
        // unmatched state is remembered and left for one more poll. If it is still there on the
        // next poll, it is polled away and no watcher is called.
        boolean notify = !(matching.isEmpty() && !same);
        lastState = notify ? null : state;

        if (notify) {
            notifyWatchers(matching);
        }

        return null;
    }

    /**
     * Base class for one-shot listeners. matches compares only the response type and can be
     * overridden.
     */
    public static abstract class Watcher {

        private final Response.Type expected;

        protected boolean matches(Response state) {
            return state.getType() == expected;
        }

        protected abstract void onChange(Response state);

        public Watcher(Response.Type expected) {
            this.expected = expected;
        }
    }
}
