/*
 * Checks which screen the program opens after loading, based on what the "settings"
 * SharedPreferences hold when Device.start() runs. Before each test, servers are started on the
 * account and world ports and the settings are seeded as a returning player who has seen the
 * welcome and logged twenty daily entries. Each test then pushes earlier prompts out of the way so
 * that the one under test is the first to appear: it sets nextRateUsTimestampMillis to
 * Long.MAX_VALUE and joinCommunityShown to true. After each test the servers are closed, which
 * frees the fixed ports for the next test.
 */
package app.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import device.Device;
import device.DeviceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandInServers;

/**
 * Where the program goes after loading, by what the settings remember, and the entrance's dialogs.
 */
public class FirstScreenJobsTest extends DeviceTest {

    private StandInServers servers;
    private SharedPreferences settings;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // a player who has seen the welcome and played on twenty days
        settings.edit().putBoolean("seenWelcome", true).putInt("dailyLogCount", 20).commit();
    }

    @After
    public void stop() throws Exception {
        // Without this the next test's start would find ACCOUNT_PORT and WORLD_PORT still held.
        servers.close();
    }

    @Test
    public void aLongTimePlayerIsAskedToRateTheApp() throws Exception {
        Device device = Device.start();
        assertTrue(device.screen().startsWith("screen ReviewScreen"));
        // the store's review flow completes, and the next prompt is due in ninety days
        device.waitFor("screen EntranceScreen");
        // The bound checked is only later than seven days from now, a looser test than the
        // ninety-day interval, so any due time past that passes.
        assertTrue(settings.getLong("nextRateUsTimestampMillis", 0)
                > System.currentTimeMillis() + ReviewScreen.sevenDayMillis);
    }

    @Test
    public void theCommunityIsOfferedOnce() throws Exception {
        // A due time of Long.MAX_VALUE means the rate prompt never falls due, so loading moves on
        // to the community offer.
        settings.edit().putLong("nextRateUsTimestampMillis", Long.MAX_VALUE).commit();
        Device device = Device.start();
        assertTrue(device.screen().startsWith("screen JoinCommunityScreen"));
        // The flag is written as the offer shows, and the later tests set it to true themselves to
        // get past this screen.
        assertTrue(settings.getBoolean("joinCommunityShown", false));
    }

    @Test
    public void theSuggestedPerformanceSettingsTurnEffectsOff() throws Exception {
        settings.edit().putLong("nextRateUsTimestampMillis", Long.MAX_VALUE).putBoolean("joinCommunityShown", true)
                .putBoolean("suggestPerformanceImprovements", true).commit();
        Device device = Device.start();
        assertTrue(device.screen().contains("name=performanceImprovementsDialog"));
        device.step("tap performanceImprovementsApplyButton");
        // The default of true means the assertion only passes if applying the suggestions actually
        // wrote false for the key.
        assertFalse(settings.getBoolean("particleEffectsEnabled", true));
    }

    @Test
    public void anOutdatedClientIsToldToUpdate() throws Exception {
        settings.edit().putLong("nextRateUsTimestampMillis", Long.MAX_VALUE).putBoolean("joinCommunityShown", true)
                .commit();
        // The handshake now reports version 2.0.0, which the test name treats as making this
        // client outdated, so the login ends in an error dialog instead of the character list.
        servers.getHandshake().setVersion(2, 0, 0);
        Device device = Device.start();
        // The first tap opens the login form from the entrance; the second tap, after typing,
        // submits it.
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        device.waitFor("name=actOnErrorButton");
    }
}
