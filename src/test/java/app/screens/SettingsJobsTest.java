package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.ModerationPackets.Roles.PlayerRole;

import server.Store;

/**
 * The settings and in-game options jobs, from the program's start against the stand-in servers.
 */
public class SettingsJobsTest extends DeviceTest {

    /** The quest whose completion unlocks the misc window's button on the HUD. */
    private static final int MISC_UNLOCK_QUEST = 5102;

    /**
     * Fenna as the server's store holds her; tests read her settings and quests here to see what
     * the server kept, not what the screen shows.
     */
    private Store.Character character;

    @Before
    public void start() throws Exception {
        // The order matters: servers first, then the character in the store, then the device, so
        // the character list the device fetches at login already contains Fenna.
        startServers();
        // level 2 opens the containers; the finished first quest opens the misc window
        character = store.addCharacter(account, "Fenna", 2, 1, store.getWorlds().get(0));
        character.getCompletedQuests().add(MISC_UNLOCK_QUEST);
        device = Device.start();
    }

    private void enterWorld() {
        device.enterWorld("demo@example.com", "demo1234");
    }

    /** The HUD's window buttons show while a window is open: the inventory opens them. */
    private String openMisc() {
        enterWorld();
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        return device.waitFor("name=logoutButton");
    }

    /**
     * The left padding slider appears only on the advanced tab, so waiting for it confirms the tab
     * switch before the caller acts.
     */
    private String openAdvanced() {
        openMisc();
        device.step("tap advancedButton");
        return device.waitFor("name=leftPaddingSlider");
    }

    /**
     * Reads the client's own preferences file; the tests pass defaults that differ from the
     * expected value, so a key that was never written fails the check.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void logOutFromTheMiscTabWithThePingShown() {
        // the ping's band
        assertTrue(openMisc().matches("(?s).*name=pingLabel text=\"(Excellent|Good|Medium|Bad)\".*"));
        device.step("tap logoutButton");
        device.waitFor("screen CharacterListScreen");
    }

    @Test
    public void advancedMiscSetsThePaddingAndTheHotkeyProfile() {
        openAdvanced();
        device.step("drag leftPaddingSlider 40 0");
        device.step("tap hotkeysIndexSelectBox");
        device.step("tap 3");
        // The box's label "3" is stored as index 2, so the stored value is zero-based while the
        // labels start at 1.
        assertTrue(device.waitFor("name=hotkeysIndexSelectBox").contains("selected=3"));
        assertEquals(2, settings().getInt("hotkeysIndex", -1));
        // The default 0 means only a stored, positive pixel padding from the 40-pixel drag passes.
        assertTrue(settings().getInt("leftPaddingPx", 0) > 0);
    }

    @Test
    public void streamsAndRaidsAreKeptByTheServer() {
        openAdvanced();
        device.step("tap miscSettingsButton");
        device.waitFor("name=raidsCheckBox");
        device.step("tap raidsCheckBox");
        device.step("tap rewardedStreamsCheckBox");
        device.waitFor("name=raidsCheckBox text=\"Raids\" checked");
        // The server's copy changes only after the client's messages arrive, so this polls frame
        // by frame for up to 5 s and stops early once both flags are set.
        long end = System.currentTimeMillis() + 5000;
        // each box sends the whole settings: the second one's holds both
        while (!(character.getSettings().getRaidsEnabled() && character.getSettings().getRewardedStreamsDisabled())
                && System.currentTimeMillis() < end) {
            device.frame();
        }
        // Checked again after the loop so a timeout reports which of the two flags the server
        // never received.
        assertTrue(character.getSettings().getRaidsEnabled());
        assertTrue(character.getSettings().getRewardedStreamsDisabled());
    }

    @Test
    public void aClientPreferenceIsToldAndKept() {
        openAdvanced();
        device.step("tap moreOptionsTextButton");
        device.waitFor("name=autoSwapCheckBox text=\"Auto swap\" checked");
        device.step("tap autoSwapCheckBox");
        device.waitFor("Auto swap off");
        // The default true means only a stored false passes.
        assertFalse(settings().getBoolean("autoSwapPlayers", true));
    }

    @Test
    public void aShortcutTakenByAnotherActionIsRefused() {
        openAdvanced();
        device.step("tap shortcutsButton");
        device.waitFor("name=inventoryShortcutKeyField text=\"I\"");
        device.step("tap inventoryShortcutKeyField");
        // C is the chat's key
        device.step("press C");
        // After C the field still shows I, so the key already taken was not assigned.
        assertTrue(device.screen().contains("name=inventoryShortcutKeyField text=\"I\""));
        device.step("press J");
        assertTrue(device.screen().contains("name=inventoryShortcutKeyField text=\"J\""));
        // The preference stores the libGDX key code, not the letter.
        assertEquals(com.badlogic.gdx.Input.Keys.J, settings().getInt("inventoryShortcutKey", 0));
    }

    private String openScreenshots() {
        device.openContainer("screenshotButton");
        return device.waitFor("name=screenshotList");
    }

    @Test
    public void screenshotTriggersAreKept() {
        enterWorld();
        openScreenshots();
        device.step("tap optionsButton");
        // the first start picks at random whether screenshots are taken by default
        boolean was = device.waitFor("name=levelUpCheckBox").contains("name=levelUpCheckBox text=\"Level up\" checked");
        device.step("tap levelUpCheckBox");
        assertEquals(!was, device.waitFor("name=levelUpCheckBox").contains("name=levelUpCheckBox text=\"Level up\" checked"));
        // Passing was as the default makes a missing key fail, since the check expects !was.
        assertEquals(!was, settings().getBoolean("takeLevelUpScreenshots", was));
    }

    @Test
    public void takeShareAndDeleteAScreenshot() {
        enterWorld();
        // the screenshot key
        device.step("press F12");
        device.waitFor("Screenshot taken");
        assertTrue(openScreenshots().contains("name=screenshotList items=[screenshot_Fenna_"));
        device.step("tap shareButton");
        // Takes the activity the share tap started; the chooser wraps the real send intent, whose
        // type must be PNG.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        device.step("tap deleteButton");
        assertTrue(device.waitFor("name=screenshotList").contains("name=screenshotList items=[] "));
        // Checks the file itself is gone from the local screenshots folder, not only its row in
        // the list.
        assertEquals(0, Gdx.files.local("screenshots/").list(".png").length);
    }

    @Test
    public void theModerationConsoleSendsToTheTempleAndIsRefusedWithoutTheRole() {
        // The role is set in the store before the staff login.
        store.getModeration().setRole(account, PlayerRole.ADMIN);
        device.enterWorldAsStaff("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        device.step("tap moderationsButton");
        device.waitFor("name=templeButton");
        device.step("tap templeButton");
        device.waitFor("text=\"Moderation succeeded\"");
        // the role taken away while in the world
        store.getModeration().setRole(account, PlayerRole.UNKNOWN);
        device.step("tap templeButton");
        device.waitFor("text=\"Insufficient priviledges\"");
    }

    @Test
    public void theTouchpadTypeIsChosenFromTheTouchpadItself() {
        // with the misc tab open the HUD's controls are edited: a tap on the touchpad opens its settings
        openMisc();
        device.step("tap editingTouchpad");
        device.waitFor("name=touchpadTypeSelectBox");
        device.step("tap touchpadTypeSelectBox");
        device.step("tap Cross");
        assertTrue(device.waitFor("name=touchpadTypeSelectBox").contains("selected=Cross"));
        assertEquals("CROSS", settings().getString("touchpadType", null));
    }

    @Test
    public void theMinimapZoomsAndKeepsItsZoom() {
        enterWorld();
        device.step("tap mapImageButton");
        assertTrue(device.waitFor("name=mapImage").contains("name=positionLabel text=\"3,3,0\""));
        // the zoom goes round 1, 2, 4; it starts at 4
        device.step("tap zoomButton");
        // The zoom starts at 4 and the first tap gives 1; the default 4 makes a missing key fail.
        assertEquals(1, settings().getInt("minimapScale", 4));
        device.step("tap zoomButton");
        assertEquals(2, settings().getInt("minimapScale", 4));
    }

    /**
     * The player with that name standing on the cell, as the device's world shows it.
     */
    private boolean playerAt(String name, int x, int y) {
        // Scans every entity the device knows; it is false until the server has sent that player
        // and while the player stands on any other cell.
        for (Entity entity : device.context().getGame().getEntities().values()) {
            if (entity instanceof PlayerProfile && name.equals(((PlayerProfile) entity).getName())
                    && entity.getCell().getX() == x && entity.getCell().getY() == y) {
                return true;
            }
        }
        return false;
    }

    private void awaitPlayerAt(String name, int x, int y) {
        // Polls frame by frame for up to 20 s, then fails with the screen dump so the cause can be
        // read from the failure.
        long end = System.currentTimeMillis() + 20_000;
        while (!playerAt(name, x, y)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No " + name + " at " + x + "," + y + " on\n" + device.screen());
            }
            device.frame();
        }
    }

    @Test
    public void muteAnotherPlayerFromTheirInfo() throws Exception {
        // a moderator of level 10, which shows the inspect button beside a picked player
        Store.Account moderator = store.addAccount("mod@example.com", "mod12345");
        store.addCharacter(moderator, "Maren", 10, 1, store.getWorlds().get(0));
        store.getModeration().setRole(moderator, PlayerRole.ADMIN);
        pickPlayersByTapping();
        device.enterWorldAsStaff("mod@example.com", "mod12345");
        // A second client logs in as Fenna while the device plays Maren; one step east from the
        // entry cell 3,3 puts Fenna at 4,3.
        OtherPlayer fenna = new OtherPlayer();
        fenna.start("demo@example.com", "demo1234", "Fenna");
        fenna.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        awaitPlayerAt("Fenna", 4, 3);
        // the target button takes players, which are then picked with two taps
        device.step("tap targetPlayersButton");
        device.tapCell(4, 3);
        device.tapCell(4, 3);
        device.step("tap playerButton");
        device.waitFor("name=moderateTextButton");
        device.step("tap moderateTextButton");
        device.waitFor("name=muteTextButton");
        device.step("tap muteTextButton");
        device.step("type muteReasonTextField spam");
        device.step("tap executeTextButton");
        device.waitFor("text=\"Moderation succeeded\"");
        // The reason typed in the mute window is what the server records as the comment of Fenna's
        // first moderation entry.
        assertEquals("spam", store.getModeration().getEntries("Fenna").get(0).getComments());
        fenna.close();
    }

    @Test
    public void aNewCharacterChoosesItsControlsAfterItsFirstClothing() {
        // Only logs in, staying on the character list so a new character can be made.
        device.logIn("demo@example.com", "demo1234");
        device.step("tap moreButton");
        device.waitFor("name=deleteCharacterButton");
        device.step("tap newCharacterButton");
        device.step("type nameTextField Borin");
        device.step("tap createCharacterButton");
        device.waitFor("name=continueButton");
        device.step("tap continueButton");
        device.waitFor("name=joinButton");
        device.step("tap joinButton");
        device.step("tap confirmButton");
        // the first clothing, then the first story dialogue and the control choice
        device.waitFor("name=saveButton");
        device.step("tap saveButton");
        device.waitFor("name=okButton");
        device.step("tap touchpadCheckBox");
        device.step("tap okButton");
        // Ten frames let the dialog close before checking it is gone.
        device.frames(10);
        assertFalse(device.screen().contains("name=okButton"));
        // With the touchpad box ticked either touchpad type is accepted; the default "NONE" fails
        // the match if nothing was stored.
        assertTrue(settings().getString("touchpadType", "NONE").matches("ROUND|CROSS"));
    }
}
