package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.hotkey.HotkeySlotView;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/**
 * The game HUD's jobs, from the program's start against the stand-in servers: its window icons,
 * notifications, chat, spells, NPCs, details, story dialogue and hotkeys. Fenna has finished the
 * first quest (5102), which unlocks most windows; the spell tab still waits for level 5.
 */
public class HudJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(1);
    }

    private void enterTheWorld() {
        device.enterWorld("demo@example.com", "demo1234");
    }

    @Test
    public void openEachGameWindowFromItsIcon() {
        enterTheWorld();
        device.step("tap inventoryButton");
        device.waitFor("AppDialog name=inventory");
        // the other icons show while a window is open; each tap brings its window up
        for (String window : new String[] {"shop", "status", "quest", "misc"}) {
            device.step("tap " + window + "Button");
            device.waitFor("AppDialog name=" + window);
        }
        assertTrue(device.screen().contains("IconButton name=shopButton checked"));
    }

    @Test
    public void aLockedWindowTellsWhy() {
        character.getCompletedQuests().clear();
        enterTheWorld();
        // the shop opens once the first quest is done
        device.step("tap shopButton");
        String screen = device.waitFor("AppDialog name=containerLockDialog");
        assertTrue(screen.contains("Label name=label text=\"Misc requirement\""));
        assertTrue(screen.contains("Label name=shortLabel text=\"Soon\""));
        device.step("tap OK");
        assertTrue(!device.screen().contains("containerLockDialog"));
        assertTrue(!device.screen().contains("AppDialog name=shop"));
    }

    @Test
    public void aWindowLockedByLevelTellsTheLevel() {
        enterTheWorld();
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        // the spell window opens at level 5
        device.waitFor("name=lockLabel text=\"5\"");
        device.step("tap spellButton");
        String screen = device.waitFor("AppDialog name=containerLockDialog");
        assertTrue(screen, screen.contains("Label name=label text=\"Level requirement: 5\""));
        assertTrue(screen.contains("Label name=shortLabel text=\"5\""));
    }

    @Test
    public void theUnlockAllOptionOpensALockedWindow() {
        character.getCompletedQuests().clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("unlockAllContainers", true).commit();
        enterTheWorld();
        device.step("tap shopButton");
        String screen = device.waitFor("AppDialog name=shop");
        assertTrue(!screen.contains("containerLockDialog"));
    }

    @Test
    public void readANotification() {
        enterTheWorld();
        device.step("tap peacefulModeButton");
        String screen = device.waitFor("name=statusLabel text=");
        assertTrue(screen, screen.contains("name=statusLabel text=\"Peaceful mode enabled\""));
    }

    @Test
    public void dismissANotification() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("dockedChat", true).commit();
        enterTheWorld();
        // after 25 actions the gesture hints turn themselves off, and say so (a line typed within
        // 50 ms of the last one sent is dropped, and counts not)
        for (int i = 0; device.context().getGame().getStats().getActionCount() < 25; i++) {
            device.step("type chatTextField Hi " + i);
            device.step("press ENTER");
        }
        device.waitFor("name=statusLabel text=\"Gesture hints disabled automatically\"");
        device.step("tap dismissButton");
        device.frames(30);
        assertTrue(!device.screen().contains("Gesture hints disabled automatically"));
    }

    @Test
    public void chatInTheOpenChannel() {
        // the chat docked under the map, as the advanced options set it
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("dockedChat", true).commit();
        enterTheWorld();
        device.step("type chatTextField Hello there");
        device.step("press ENTER");
        // the world's players hear it, the writer too, under the writer's name
        String screen = device.waitFor("): Hello there\"");
        assertTrue(screen, screen.contains("FENNA"));
        assertTrue(screen.contains("name=chatTextField text=\"\""));
    }

    @Test
    public void theDetailsOfAQuest() {
        enterTheWorld();
        device.step("tap inventoryButton");
        // the storyline's icon sits below the others in the scrolling column
        device.step("drag scrollPane 0 -200");
        device.step("tap storylineButton");
        device.waitFor("name=requiredQuestList");
        device.step("tap Rat Hunt");
        String screen = device.waitFor("QuestDetailsView name=detailsTable");
        assertTrue(screen, screen.contains("Label name=nameLabel text=\"Rat Hunt\""));
        assertTrue(screen.contains("Label name=completeLabel text=\"Not started\""));
    }

    @Test
    public void putAnItemOnAHotkeyAndUseIt() {
        enterTheWorld();
        device.step("tap inventoryButton");
        device.step("tap backpackPanel/itemSlot1");
        device.step("tap setHotkeyButton");
        device.step("tap closeButton");
        // the apples' button, laid out at the top left of the controls, counts the five apples
        device.waitFor("Label name=countLabel text=\"5\"");
        tapTheHotkey(device);
        device.waitFor("Label name=countLabel text=\"4\"");
        assertEquals(4, character.getItems().getBackpack().get(1).getCount());
    }

    /**
     * Taps the middle of the hotkey's button, which carries no name of its own.
     */
    static void tapTheHotkey(Device device) {
        for (Stage stage : device.stages()) {
            Actor button = find(stage.getRoot());
            if (button != null) {
                Vector2 at = stage.stageToScreenCoordinates(
                        button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
                device.tapAt(at.x, at.y);
                return;
            }
        }
        throw new AssertionError("No hotkey on\n" + device.screen());
    }

    private static Actor find(Actor actor) {
        if (actor instanceof HotkeySlotView) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
