package app.screens;

import static org.junit.Assert.assertTrue;

import app.proto.PlayerStateHolder.DailyRewardState;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The starter pack offer, from the program's start against the stand-in servers: Fenna, level 100,
 * has played three days; on the sanctuary floor (6,4) the starter reward opens with the pack of
 * data/starter_packs.data that the world offers there.
 */
public class StarterPackJobsTest extends DeviceTest {

    @Before
    public void start() throws Exception {
        startServers();
        Store.Character character = store.addCharacter(account, "Fenna", 100, 1, store.getWorlds().get(0));
        character.getCompletedQuests().add(5102);
        store.getRewardRecords().setDaily(character, DailyRewardState.newBuilder()
                .setLoginPoints(3).setDaysPlayed(3).setLastLogin(System.currentTimeMillis()).build());
        device = Device.start();
    }

    @Test
    public void theOfferedPackTellsWhatItGives() {
        device.enterWorld("demo@example.com", "demo1234");
        device.walkTo(6, 4);
        device.waitFor("name=starterPackIcons");
        device.step("tap starterPackIcons");
        // its first reward named, its pet and mount counted; the premium days only for a premium player
        String screen = device.waitFor("StarterPackDetailsView name=detailsTable");
        assertTrue(screen, screen.contains("name=starterPackLabel text=\"Pack Lucky Charm, 1 Pet & 1 Mount!\""));
    }
}
