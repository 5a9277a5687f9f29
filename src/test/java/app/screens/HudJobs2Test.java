package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.ClientMessage;
import app.proto.EventRequest;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServers;
import server.Store;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;

/**
 * More of the game HUD's jobs, from the program's start against the stand-in servers: spells, NPC
 * talk, story dialogues and the world map. Mira is a level-20 knight, which opens the spell window
 * and the storyline's buttons; she knows heal (10 mana, friendly) and fireball, and has her full
 * mana. The merchant (data/npcs.data NPC 1) at 2,3 beside the spawn at 3,3 talks to players from
 * level 5 on.
 */
public class HudJobs2Test extends DeviceTest {

    private StandInServers servers;
    private Store.Character character;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        Store store = servers.getStore();
        Store.Account account = store.addAccount("demo@example.com", "demo1234");
        character = store.addCharacter(account, "Mira", 20, 1, store.getWorlds().get(0));
        character.getCompletedQuests().add(5102);
        device = Device.start();
    }

    @After
    public void stop() throws Exception {
        servers.close();
    }

    private int mana() {
        return servers.getStore().getSpells(character).getMana();
    }

    /**
     * Enters the world and opens the spell window from its icon, lower in the icons' column.
     */
    private String openTheSpells() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        device.step("tap spellButton");
        return device.waitFor("name=spellList");
    }

    @Test
    public void castASpellFromTheSpellTab() {
        int full = mana();
        String screen = openTheSpells();
        assertTrue(screen, screen.contains("SelectableList name=spellList items=[Heal, Fireball]"));
        device.step("tap Heal");
        device.step("tap castButton");
        device.await(() -> mana() == full - 10);
        device.frames(10);
        // the heal left her exhausted for friendly spells
        device.step("tap castButton");
        device.waitFor("name=statusLabel text=\"Exhausted\"");
        assertEquals(full - 10, mana());
    }

    @Test
    public void aSpellWithoutManaIsRefused() {
        servers.getStore().getSpells(character).setMana(0);
        openTheSpells();
        device.step("tap Heal");
        device.step("tap castButton");
        device.waitFor("name=statusLabel text=\"No mana\"");
        device.frames(30);
        assertEquals(0, mana());
    }

    @Test
    public void talkToTheMerchant() {
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> {
            for (Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof ActiveMount) {
                    return true;
                }
            }
            return false;
        });
        device.tapCell(2, 3);
        String screen = device.waitFor("name=speechLabel");
        assertTrue(screen, screen.contains("Label name=nameLabel text=\"Merchant:\""));
        assertTrue(screen.contains("name=speechLabel text=\"Welcome! Have a look at my goods.\""));
        // it has nothing more to say to her; a tap on that closes the talk
        device.step("tap noOptionsLabel");
        device.frames(30);
        assertTrue(!device.screen().contains("name=speechLabel"));
    }

    @Test
    public void readSkipAndAdvanceAStoryDialogue() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        device.step("tap storylineButton");
        device.waitFor("name=replayStageDialoguesButton");
        // the first stage's intro: the village's welcome, two lines with a voice
        device.step("tap replayStageDialoguesButton");
        device.step("tap closeButton");
        device.waitFor("name=skipDialogueLabel text=\"Skip\"");
        device.step("tap dialogueLabel");
        String screen = device.waitFor("name=dialogueLabel text=\"Welcome to the village!\"");
        assertTrue(screen, screen.contains("Image name=nextImage"));
        device.step("tap dialogueLabel");
        device.waitFor("name=dialogueLabel text=\"The rats are eating our apples.\"");
        device.waitFor("Image name=nextImage");
        device.step("tap dialogueLabel");
        device.frames(60);
        assertTrue(!device.screen().contains("name=dialogueLabel"));
    }

    @Test
    public void browseTheFloorsOfTheWorldMap() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap mapImageButton");
        String screen = device.waitFor("AppDialog name=map");
        assertTrue(screen, screen.contains("name=positionLabel text=\"3,3,0\""));
        // a floor up the map no longer shows where she stands; back down it does again
        device.step("tap upButton");
        assertTrue(!device.step("wait 10").contains("name=positionLabel"));
        device.step("tap downButton");
        device.waitFor("name=positionLabel text=\"3,3,0\"");
    }

    /**
     * Fenna, a level-1 player of another account, steps beside Mira to 4,3; Mira, walking by
     * tapping, switches to taking players and picks her with two taps.
     */
    private OtherPlayer pickFenna() throws Exception {
        Store store = servers.getStore();
        store.addCharacter(store.addAccount("fenna@example.com", "fenna123"), "Fenna", 1, 1, store.getWorlds().get(0));
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("touchpadType", "NONE").putBoolean("lockMonsterTarget", false)
                .putBoolean("autoSwapPlayers", false).commit();
        device.enterWorld("demo@example.com", "demo1234");
        OtherPlayer fenna = new OtherPlayer();
        fenna.start("fenna@example.com", "fenna123", "Fenna");
        fenna.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        device.await(() -> {
            for (Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof PlayerProfile && "Fenna".equals(((PlayerProfile) entity).getName())
                        && entity.getCell().getX() == 4 && entity.getCell().getY() == 3) {
                    return true;
                }
            }
            return false;
        });
        device.step("tap targetPlayersButton");
        device.tapCell(4, 3);
        device.tapCell(4, 3);
        return fenna;
    }

    @Test
    public void theActionButtonsForASelectedPlayer() throws Exception {
        OtherPlayer fenna = pickFenna();
        String screen = device.waitFor("name=playerButton");
        assertTrue(screen, screen.contains("name=tradeButton") && screen.contains("name=partyButton"));
        // following the target is the player's own toggle
        device.step("tap followButton");
        device.waitFor("name=statusLabel text=\"Follow target enabled\"");
        // the invite goes out once; a second tap while it waits is refused
        device.step("tap partyButton");
        device.await(() -> device.context().getGame().getParty().getJoinRequest() != null);
        device.step("tap partyButton");
        device.waitFor("name=statusLabel text=\"Not possible\"");
        device.step("tap tradeButton");
        device.waitFor("name=startTradeButton");
        fenna.close();
    }

    @Test
    public void chatPrivatelyWithAPlayer() throws Exception {
        Store store = servers.getStore();
        store.addCharacter(store.addAccount("jon@example.com", "jon12345"), "Jon", 1, 1, store.getWorlds().get(0));
        OtherPlayer fenna = pickFenna();
        OtherPlayer jon = new OtherPlayer();
        jon.start("jon@example.com", "jon12345", "Jon");
        device.frames(30);
        // her info window begins a line to her
        device.step("tap playerButton");
        device.step("tap chatTextButton");
        device.waitFor("name=chatTextField text=\"Fenna\"");
        device.step("press SPACE");
        device.step("type chatTextField Hello");
        device.step("press ENTER");
        // only she and the writer hear it
        device.await(() -> fenna.received().toString().contains("text: \"Fenna Hello\""));
        device.frames(30);
        assertTrue(!jon.received().toString().contains("Fenna Hello"));
        jon.close();
        fenna.close();
    }
}
