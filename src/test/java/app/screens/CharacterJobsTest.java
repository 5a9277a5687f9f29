package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;

import server.StandInServers;
import server.Store;

/**
 * The character and world jobs, from the program's start against the stand-in servers.
 */
public class CharacterJobsTest extends DeviceTest {

    /**
     * The loopback host address, so that the worlds these tests add point at this machine.
     */
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    private static final int SECOND_WORLD_PORT = StandInServers.WORLD_PORT + 1;
    /** The quest whose completion unlocks the misc window's button on the HUD. */
    private static final int MISC_UNLOCK_QUEST = 5102;

    @Before
    public void start() throws Exception {
        startServers();
        // Fenna, level 1, on the store's first world, is the one character that the character
        // counts below start from.
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        // The device starts only after the store holds Fenna, so the first character list already
        // shows her.
        device = Device.start();
    }

    /**
     * Returns the screen text shown after logging in, which the first test searches for the
     * character list.
     */
    private String login() {
        return device.logIn("demo@example.com", "demo1234");
    }

    @Test
    public void theListShowsTheAccountsCharactersAndRejoinEntersTheWorld() {
        assertTrue(login().contains("name=characterList items=[name: \"Fenna\""));
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
    }

    private void openAccountActions() {
        login();
        device.step("tap moreButton");
        device.waitFor("name=deleteCharacterButton");
    }

    @Test
    public void createACharacterChooseAServerAndEnterTheWorld() {
        // the regions are timed by pinging this machine, where South America answers first; no world
        // server runs for its world, so the player picks Europe's
        store.addWorld("South America 1", LOOPBACK, SECOND_WORLD_PORT, false);
        store.setRegionLatency("europe", 400);
        openAccountActions();
        device.step("tap newCharacterButton");
        device.step("type nameTextField Borin");
        device.step("tap createCharacterButton");
        device.waitFor("screen ServerListScreen");
        // the region first, then the server
        assertTrue(device.waitFor("name=continueButton").contains("items=[South America, Europe]"));
        device.step("tap Europe");
        device.step("tap continueButton");
        assertTrue(device.waitFor("name=serverList").contains("items=[Stand-in]"));
        device.step("tap joinButton");
        device.step("tap confirmButton");
        device.waitFor("screen GameScreen");
        assertEquals(store.getWorlds().get(0), store.findCharacter("Borin").getWorld());
    }

    @Test
    public void deleteACharacterAndUndeleteIt() {
        store.addCharacter(account, "Aldo", 1, 1, store.getWorlds().get(0));
        openAccountActions();
        device.step("tap deleteCharacterButton");
        String deleting = device.step("tap deleteButton");
        // The deletion screen may preselect either character, so the name is read from the step's
        // output and later expected preselected on the undelete screen.
        String name = deleting.contains("selected=Aldo") ? "Aldo" : "Fenna";
        device.step("tap confirmButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        // Two characters before the deletion, one after.
        assertEquals(1, account.getCharacters().size());
        device.step("tap closeButton");
        device.waitFor("name=undeleteCharacterButton");
        device.step("tap undeleteCharacterButton");
        assertTrue(device.waitFor("name=charactersSelectBox").contains("selected=" + name));
        device.step("tap undeleteButton");
        device.waitFor("name=messageLabel");
        // Undeleting brings the account back to both characters.
        assertEquals(2, account.getCharacters().size());
    }

    @Test
    public void aTakenNameIsRefused() {
        openAccountActions();
        device.step("tap newCharacterButton");
        device.step("type nameTextField Fenna");
        device.step("tap createCharacterButton");
        // Fenna already exists from the setup, so the same name is refused.
        device.waitFor("name=createCharacterErrorLabel text=\"Name not available\"");
    }

    @Test
    public void renameACharacterForCoins() {
        store.addCoins(account, 600);
        openAccountActions();
        device.step("tap changeNameButton");
        // The price screen shows the 500-coin rename price against the 600 coins added just above.
        assertTrue(device.waitFor("name=coinsLabel").contains("text=\"Price: 500 coins, you have 600\""));
        device.step("type nameTextField Gunnar");
        device.step("tap changeNameButton");
        device.step("tap confirmButton");
        device.waitFor("text=\"Changed\"");
        assertEquals("Gunnar", account.getCharacters().get(0).getName());
        // 600 coins less the 500 price leaves 100.
        assertEquals(100, account.getCoins());
    }

    @Test
    public void moveACharacterToAnotherServerForCoins() {
        Store.World europe2 = store.addWorld("Europe 2", LOOPBACK, SECOND_WORLD_PORT, false);
        store.addCoins(account, 1500);
        openAccountActions();
        device.step("tap changeWorldButton");
        device.step("tap confirmButton");
        // the character first, then the change, the region and the server; its own is not listed
        device.waitFor("text=\"Server types\"");
        device.step("tap confirmButton");
        device.waitFor("name=continueButton");
        device.step("tap continueButton");
        // Only Europe 2 is offered, since Fenna's own world is left out of the list.
        assertTrue(device.waitFor("name=serverList").contains("items=[Europe 2]"));
        device.step("tap joinButton");
        device.step("tap confirmButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals(europe2, account.getCharacters().get(0).getWorld());
        // 1500 coins end at 500, so the move took 1000.
        assertEquals(500, account.getCoins());
    }

    @Test
    public void anEmptyNameIsRefused() {
        openAccountActions();
        device.step("tap newCharacterButton");
        device.step("tap createCharacterButton");
        device.waitFor("name=createCharacterErrorLabel text=\"Enter a valid name.\"");
        // The refused empty name leaves Fenna as the only character.
        assertEquals(1, account.getCharacters().size());
    }

    @Test
    public void finishAQuickPlayRegistration() {
        // quick play offers a name from a list that holds Fenna's
        store.deleteCharacter(account, account.getCharacter("Fenna"));
        // The returned name is the guest character's, which the store is searched for next.
        String name = device.quickPlay();
        // the guest's character has finished the first quest, which opens the misc window
        store.findCharacter(name).getCompletedQuests().add(MISC_UNLOCK_QUEST);
        device.firstRun();
        // the window buttons show while a window is open
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        device.waitFor("name=logoutButton");
        device.step("tap logoutButton");
        device.waitFor("screen CharacterListScreen");
        device.step("tap completeRegistrationButton");
        device.waitFor("screen CompleteRegistrationScreen");
        device.step("type newEmailTextField guest@example.com");
        device.step("type newPasswordTextField guest1234");
        device.step("tap completeRegistrationButton");
        device.step("tap confirmButton");
        device.waitFor("name=successLabel");
        device.step("tap closeButton");
        assertTrue(device.waitFor("screen CharacterListScreen").contains("name=emailLabel text=\"guest@example.com\""));
        assertFalse(store.findAccount("guest@example.com").isGuest());
        // The store is asked with the password as Store.clientHash turns it, so a non-null account
        // means the new password was kept.
        assertNotNull(store.authenticate("guest@example.com", Store.clientHash("guest1234")));
    }

    @Test
    public void acknowledgeDeath() throws Exception {
        login();
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        // nothing in the stand-in world harms a character, so the world server is made to kill it
        assertTrue(store.getDeaths().kill(store.findCharacter("Fenna"), 1200));
        device.waitFor("screen DeathScreen");
        device.step("tap continueButton");
        device.waitFor("screen CharacterListScreen");
    }
}
