package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.Store;

/**
 * Parts that only the program's own paths reach: the chat's channel intros and its lines, from the
 * program's start against the stand-in servers. Fenna, level 20, has finished the first quest
 * (5102), which unlocks the windows; her chat is docked under the map.
 */
public class ReachJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        startServers();
        character = store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0));
        character.getCompletedQuests().add(5102);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("dockedChat", true).commit();
        device = Device.start();
        device.enterWorld("demo@example.com", "demo1234");
    }

    private void chooseChannel(String channel) {
        device.step("tap chatDestinationSelectBox");
        device.step("tap " + channel);
    }

    @Test
    public void eachChannelOpensWithItsIntroAndALineWithItsWriter() {
        device.waitFor("text=\"Docked chat message\"");
        chooseChannel("Help");
        device.waitFor("text=\"Help message\"");
        device.step("tap wikiButton");
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.game.example/wiki", page.getDataString());
        chooseChannel("Trade");
        device.waitFor("text=\"Trade message\"");
        chooseChannel("English");
        device.waitFor("text=\"Language message: English\"");
        chooseChannel("Local");
        device.step("type chatTextField Hello there");
        device.step("press ENTER");
        device.waitFor("Hello there\"");
        // a tapped line opens its writer's info with the line
        device.step("tap chatLineLabel");
        String screen = device.waitFor("name=messageLabel");
        assertTrue(screen, screen.contains("name=nameLabel text=\"Fenna\""));
        assertTrue(screen.contains("name=messageLabel text=\"Hello there\""));
    }
}
