package app.screens;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServers;
import server.Store;

/**
 * The social jobs that h2's guild and friend tests leave: Fenna (level 20) and Bram (level 120,
 * another account's character, brought into the world by OtherPlayer).
 */
public class SocialJobsTest extends DeviceTest {

    private StandInServers servers;
    private OtherPlayer bram;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        Store store = servers.getStore();
        Store.Account account = store.addAccount("demo@example.com", "demo1234");
        store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0)).getCompletedQuests().add(5102);
        store.addCharacter(store.addAccount("bram@example.com", "bram1234"), "Bram", 120, 2,
                store.getWorlds().get(0));
        device = Device.start();
        bram = new OtherPlayer();
        bram.start("bram@example.com", "bram1234", "Bram");
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        // the window icons scroll; the containers' is below the first ones
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
    }

    @After
    public void stop() throws Exception {
        bram.close();
        servers.close();
    }

    @Test
    public void playersOnlineAndOnesProfile() {
        device.step("tap players_onlineButton");
        // both in the world, two at most so far
        device.waitFor("name=countLabel text=\"2\"");
        device.waitFor("name=peak24HoursLabel text=\"2\"");
        device.step("tap nameLabel");
        device.step("tap Bram");
        device.waitFor("name=nameLabel text=\"Bram\"");
    }
}
