package app.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.connection.OldVersionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account connection's handshake against the stand-in servers, with the address, version and
 * server key read from the assets as the program reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() throws Exception {
        standIn.servers.close();
    }

    @Test
    public void passesTheHandshake() throws Exception {
        ApiClient connection = standIn.connect();
        assertNull(connection.getError());
        assertTrue(connection.isReady());
    }

    @Test
    public void anOlderClientIsToldToUpdate() throws Exception {
        standIn.servers.getHandshake().setVersion(standIn.version.getMajor() + 1, 0, 0);
        ApiClient connection = standIn.connect();
        assertTrue(String.valueOf(connection.getError()), connection.getError() instanceof OldVersionException);
    }
}
