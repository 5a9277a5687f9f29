package device;

import android.content.Context;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Starts the servers with Fenna, the demo account's character of that level on the first world,
     * who has finished the first quest (5102), which unlocks the windows; then starts the device.
     */
    protected Store.Character startWithFenna(int level) throws Exception {
        startServers();
        Store.Character fenna = store.addCharacter(account, "Fenna", level, 1, store.getWorlds().get(0));
        fenna.getCompletedQuests().add(5102);
        device = Device.start();
        return fenna;
    }

    /**
     * Players are picked by tapping: the character walks by tapping, locks no monster target, and a
     * tap on a player doesn't swap places with it.
     */
    protected static void pickPlayersByTapping() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("touchpadType", "NONE").putBoolean("lockMonsterTarget", false)
                .putBoolean("autoSwapPlayers", false).commit();
    }

    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.close();
        }
    }
}
