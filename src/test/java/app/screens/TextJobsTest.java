package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import device.Device;
import device.DeviceTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.proto.ModerationPackets.Roles.PlayerRole;
import app.proto.Premium.Tier.PremiumState;

import server.AccountRecords;
import server.Connection;

/**
 * The texts of the dialogs that the program opens by itself, from the program's start against the
 * stand-in servers: each says what it asks, with no template left unfilled.
 */
public class TextJobsTest extends DeviceTest {

    /**
     * A staff account with gold premium and a level-20 character that has played 100 minutes logs
     * in: the character list shows the rules warning, the one-time password warning and the Link
     * discord dialog; in the world, a server silent for a few seconds opens the idle connection
     * dialog.
     */
    @Test
    public void theDialogsTellWhatTheyAsk() throws Exception {
        startServers();
        store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0))
                .addPlayTime(TimeUnit.MINUTES.toSeconds(100));
        store.getModeration().setRole(account, PlayerRole.ADMIN);
        store.getRecords().setPremium(account, new AccountRecords.Premium(PremiumState.GOLD,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(30)));
        device = Device.start();
        device.logIn("demo@example.com", "demo1234");
        close("rulesWarningCloseButton", "play by the game's rules");
        close("oneTimePasswordWarningCloseButton", "no one-time password. Set one up");
        close("linkDiscordCloseButton", "Link your Discord account to join them.");
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        String screen = whileTheWorldIsSilent(() -> device.waitFor("name=reconnectButton"));
        assertTrue(screen, screen.contains("The server has not answered for a few seconds.")
                && !screen.contains("%s"));
    }

    /**
     * The same account, whose rules warning and referral reminder were shown ten days ago: the
     * one-time password warning and the Link discord dialog leave those times as they were.
     */
    @Test
    public void otherDialogsKeepWhenTheRemindersWereShown() throws Exception {
        startServers();
        store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0))
                .addPlayTime(TimeUnit.MINUTES.toSeconds(100));
        store.getModeration().setRole(account, PlayerRole.ADMIN);
        store.getRecords().setPremium(account, new AccountRecords.Premium(PremiumState.GOLD,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(30)));
        long shown = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10);
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putLong("lastRulesWarningShownMillis", shown).putLong("lastReferralsInfoShownMillis", shown).commit();
        device = Device.start();
        device.logIn("demo@example.com", "demo1234");
        close("oneTimePasswordWarningCloseButton", "no one-time password. Set one up");
        close("linkDiscordCloseButton", "Link your Discord account to join them.");
        assertEquals(shown, settings.getLong("lastRulesWarningShownMillis", 0));
        assertEquals(shown, settings.getLong("lastReferralsInfoShownMillis", 0));
    }

    /**
     * Asserts that the dialog with the close button shows the sentence and no raw template, and
     * closes it.
     */
    private void close(String button, String sentence) {
        String screen = device.waitFor("name=" + button);
        assertTrue(screen, screen.contains(sentence) && !screen.contains("%s"));
        device.step("tap " + button);
    }

    /**
     * Holds the world server's writes to the player for 4.5 s, less than the client's 6 s timeout,
     * while the device draws frames.
     */
    private String whileTheWorldIsSilent(java.util.function.Supplier<String> frames) throws Exception {
        Field server = servers.getClass().getDeclaredField("worldServer");
        server.setAccessible(true);
        Object world = server.get(servers);
        Field connections = world.getClass().getDeclaredField("connections");
        connections.setAccessible(true);
        Connection player = ((Set<?>) connections.get(world)).stream().map(Connection.class::cast)
                .filter(connection -> connection.getCharacter() != null).findFirst().orElseThrow();
        CountDownLatch held = new CountDownLatch(1);
        Thread silence = new Thread(() -> {
            synchronized (player) {
                held.countDown();
                try {
                    Thread.sleep(4500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        silence.start();
        held.await();
        try {
            return frames.get();
        } finally {
            silence.join();
        }
    }
}
