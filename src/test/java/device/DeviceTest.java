package device;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServers;
import server.Store;

/**
 * Base of the tests that run the program on the {@link Device}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public abstract class DeviceTest {

    protected StandInServers servers;
    protected Store store;
    /** The account demo@example.com, password demo1234. */
    protected Store.Account account;
    protected Device device;

    /**
     * Starts the stand-in account and world servers, which keep the demo account.
     */
    protected void startServers() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        store = servers.getStore();
        account = store.addAccount("demo@example.com", "demo1234");
    }

    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.close();
        }
    }
}
