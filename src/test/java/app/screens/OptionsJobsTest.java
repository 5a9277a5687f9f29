package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import org.junit.Before;
import org.junit.Test;

import app.state.PlayerState;
import app.world.GameWorld;
import app.world.WorldConfig;

import server.Store;

/**
 * The options of More options that change what the map draws, from the program's start against
 * the stand-in servers: each option is toggled as a player would and seen in what its renderer or
 * overlay reads.
 */
public class OptionsJobsTest extends DeviceTest {

    /** The quest whose completion unlocks the misc window's button on the HUD. */
    private static final int MISC_UNLOCK_QUEST = 5102;

    @Before
    public void start() throws Exception {
        startServers();
        // a name that quick play never offers
        store.addCharacter(account, "Quill", 2, 1, store.getWorlds().get(0)).getCompletedQuests().add(MISC_UNLOCK_QUEST);
        device = Device.start();
    }

    /** Opens More options from the misc window's advanced tab; the inventory shows the window buttons. */
    private void openMoreOptions() {
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        device.waitFor("name=logoutButton");
        device.step("tap advancedButton");
        device.waitFor("name=moreOptionsTextButton");
        device.step("tap moreOptionsTextButton");
        device.waitFor("name=zoomCheckBox");
    }

    /** Scrolls the list until an option's box shows, taps it and waits for its notice. */
    private void toggle(String option, String notice) {
        Actor box = null;
        for (Stage stage : device.stages()) {
            box = box != null ? box : stage.getRoot().findActor(option + "CheckBox");
        }
        ScrollPane list = (ScrollPane) box.getParent().getParent();
        for (int i = 0; i < 20; i++) {
            Vector2 middle = new Vector2(box.getWidth() / 2, box.getHeight() / 2);
            float inList = box.localToActorCoordinates(list, new Vector2(middle)).y;
            // the HUD's bottom row covers the list's lowest part
            if (inList < list.getHeight() && (inList > list.getHeight() / 3 || list.isBottomEdge())) {
                break;
            }
            device.dragActor(list, 0, inList < list.getHeight() ? -100 : 60);
            // the list runs on after a flick: it is given time to stop
            device.await(() -> !list.isFlinging());
        }
        device.step("tap " + option + "CheckBox");
        device.waitFor(notice);
    }

    private GameWorld world() {
        return device.context().getGame();
    }

    @Test
    public void aGuestIsMarkedAsItselfAndNamesFadeInACrowdUntilTheOptionIsOff() throws Exception {
        // quick play: the guest plays the simplified game
        store.findCharacter(device.quickPlay()).getCompletedQuests().add(MISC_UNLOCK_QUEST);
        device.firstRun();
        assertTrue(world().getConfig().isNameVisible());
        assertFalse(world().isFocusMode());
        // more than 35 players near
        OtherPlayer[] crowd = new OtherPlayer[36];
        for (int i = 0; i < crowd.length; i++) {
            Store.Account other = store.addAccount("crowd" + i + "@example.com", "crowd1234");
            String otherName = "Crowd" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
            store.addCharacter(other, otherName, 1, 1, store.getWorlds().get(0));
            crowd[i] = new OtherPlayer();
            crowd[i].start("crowd" + i + "@example.com", "crowd1234", otherName);
        }
        device.waitFor("Crowded");
        assertTrue(world().isFocusMode());
        openMoreOptions();
        toggle("fadeNamesInCrowds", "Fade names in crowds off");
        assertFalse(world().isFocusMode());
        for (OtherPlayer other : crowd) {
            other.close();
        }
    }

    @Test
    public void theOverlayOptionsTurnTheirOverlaysOff() {
        device.enterWorld("demo@example.com", "demo1234");
        PlayerState state = world().getPlayerState();
        // on by default
        assertTrue(state.isCooldownVisible() && state.isPulsing() && state.isBlocked() && state.isEnabled());
        openMoreOptions();
        toggle("cooldowns", "Cooldowns off");
        assertFalse(state.isCooldownVisible());
        toggle("goldenEffect", "Golden effect off");
        assertFalse(state.isPulsing());
        toggle("roofs", "Roofs off");
        assertFalse(state.isBlocked());
        toggle("weatherEffects", "Weather effects off");
        assertFalse(state.isEnabled());
    }

    @Test
    public void theZoomAndTheMapEffectsFollowTheirOptions() {
        device.enterWorld("demo@example.com", "demo1234");
        // zoom is on by default: the world is entered zoomed in
        assertEquals(0.5f, device.context().getTimer().getScale(), 0);
        WorldConfig config = world().getConfig();
        assertFalse(config.isNameVisible());
        // the marked cell of a walk and the shortened numbers, on by default
        assertTrue(config.isMovementIndicator() && config.isAbbreviateNumberEffects());
        openMoreOptions();
        toggle("zoom", "Zoom off");
        assertEquals(1f, device.context().getTimer().getScale(), 0);
        toggle("movementIndicator", "Movement indicator off");
        assertFalse(config.isMovementIndicator());
        toggle("abbreviateNumberEffects", "Abbreviate number effects off");
        assertFalse(config.isAbbreviateNumberEffects());
        boolean shadows = config.isCreatureShadows();
        toggle("creatureShadows", shadows ? "Creature shadows off" : "Creature shadows on");
        assertEquals(!shadows, config.isCreatureShadows());
        boolean vignette = config.isDamageVignette();
        toggle("damageVignette", vignette ? "Damage vignette off" : "Damage vignette on");
        assertEquals(!vignette, config.isDamageVignette());
    }
}
