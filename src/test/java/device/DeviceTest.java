package device;

import android.content.Context;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServers;
import server.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /**
     * @return the text of the first visible actor of that name on the screen as {@link Device#screen()}
     *     prints it, or null
     */
    protected static String textOf(String screen, String name) {
        String key = "name=" + name + " text=\"";
        int at = screen.indexOf(key);
        return at < 0 ? null : screen.substring(at + key.length(), screen.indexOf('"', at + key.length()));
    }

    /**
     * Whether the text reads, in the date pattern and this machine's time zone, a moment from one to
     * the other (milliseconds since the epoch).
     */
    protected static boolean readsTimeBetween(String text, String pattern, long from, long to) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        for (long at = from; at < to + 60_000; at += 60_000) {
            if (format.format(new Date(Math.min(at, to))).equals(text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.close();
        }
    }
}
