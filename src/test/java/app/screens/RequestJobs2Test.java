package app.screens;

import static org.junit.Assert.assertEquals;

import app.proto.ModerationPackets.Roles.PlayerRole;

import device.Device;
import device.DeviceTest;

import org.junit.Test;

import server.StandInServers;

/**
 * What the README's command sets up, from the program's start: a staff account beside the demo
 * account, a premium prize to claim, and the world's map events run on their schedule.
 */
public class RequestJobs2Test extends DeviceTest {

    @Test
    public void theReadmesCommandNamesAStaffAccountAndRunsTheMapEvents() throws Exception {
        servers = StandInServers.run("7171", "7000", "demo@example.com", "demo1234", "staff@example.com", "staff1234",
                "ADMIN");
        assertEquals(PlayerRole.ADMIN, servers.getStore().getModeration().roleOf(
                servers.getStore().findAccount("staff@example.com")));
        // the events window opens from level 100 with the first quest done: the staff's one character
        servers.getStore().findAccount("staff@example.com").getCharacters().clear();
        servers.getStore().addCharacter(servers.getStore().findAccount("staff@example.com"), "Fenna", 100, 1,
                servers.getStore().getWorlds().get(0)).getCompletedQuests().add(5102);
        device = Device.start();
        device.logIn("staff@example.com", "staff1234");
        // the premium prize seeded for each account
        device.waitFor("name=premiumPrizesToClaimDialog");
        device.step("tap premiumPrizesToClaimDialog/closeButton");
        device.waitFor("name=oneTimePasswordWarningCloseButton");
        device.step("tap oneTimePasswordWarningCloseButton");
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        // the invasion last ran before the world started and cools down: the shop sells it
        device.openContainer("map_eventButton");
        device.waitFor("name=eventList items=[Rat Invasion, Harvest Fair]");
        device.step("tap mapEventsShopButton");
        device.waitFor("name=eventList items=[Rat Invasion]");
    }
}
