/*
 * Robolectric tests of StateTracker over a real ApiClient connected to the servers that StandIn
 * starts. A reply is passed during poll() only to the Watcher registered for the reply's type, and
 * that Watcher fires just once. poll() returns a connection error once and null afterwards. Each
 * test gets its own servers from setUp, and tearDown closes them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.connection.UnavailableException;
import app.net.ApiClient;
import app.net.StandIn;
import app.proto.ClientMessage;
import app.proto.ServerMessage.ListWorldsRequest;
import app.proto.ServerMessage.Response;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one-shot watchers and the once-only error that the account screens poll each frame.
 */
@RunWith(RobolectricTestRunner.class)
public class StateTrackerTest {

    /**
     * Created anew for each test, so the servers' state never carries over between tests.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() throws Exception {
        standIn.servers.close();
    }

    /**
     * Builds a Watcher for one reply type that appends every state it is given to the caller's
     * list.
     */
    private static StateTracker.Watcher watcher(Response.Type type, List<Response> seen) {
        return new StateTracker.Watcher(type) {
            @Override
            protected void onChange(Response state) {
                seen.add(state);
            }
        };
    }

    @Test
    public void aReplyReachesOnlyTheWatcherOfItsTypeAndOnlyOnce() throws Exception {
        ApiClient connection = standIn.connect();
        StateTracker tracker = new StateTracker(connection);
        List<Response> worlds = new ArrayList<>();
        List<Response> players = new ArrayList<>();
        tracker.addWatcher(watcher(Response.Type.LIST_WORLDS, worlds));
        tracker.addWatcher(watcher(Response.Type.GET_PLAYERS, players));

        // The token is not a real key, yet the reply still has type LIST_WORLDS, which is all the
        // worlds watcher needs.
        connection.send(ClientMessage.newBuilder().setListWorlds(ListWorldsRequest.newBuilder()
                .setToken(ByteString.copyFromUtf8("no such key"))).build());
        // Polls for up to 100 × 50 ms, about five seconds; every poll must return null, because
        // the connection has no error.
        for (int i = 0; i < 100 && worlds.isEmpty(); i++) {
            assertNull(tracker.poll());
            Thread.sleep(50);
        }
        assertEquals(1, worlds.size());
        assertEquals(Response.Type.LIST_WORLDS, worlds.get(0).getType());

        // A second reply of the same type arrives, but after twenty polls the worlds list still
        // holds one entry, so a watcher fires only once, and the GET_PLAYERS watcher never fires.
        connection.send(ClientMessage.newBuilder().setListWorlds(ListWorldsRequest.getDefaultInstance()).build());
        for (int i = 0; i < 20; i++) {
            tracker.poll();
            Thread.sleep(50);
        }
        assertEquals(1, worlds.size());
        assertTrue(players.isEmpty());
    }

    @Test
    public void aConnectionErrorIsReportedOnce() throws Exception {
        // The servers are closed before connecting, so the connection fails; the first poll
        // returns an UnavailableException and the second returns null.
        standIn.servers.close();
        ApiClient connection = standIn.connect();
        StateTracker tracker = new StateTracker(connection);
        assertTrue(tracker.poll() instanceof UnavailableException);
        assertNull(tracker.poll());
    }
}
