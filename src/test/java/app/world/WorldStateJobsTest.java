package app.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.client.CoinMath;
import app.entity.Entity;
import app.proto.CaptchaProto.FriendEntry;
import app.util.Language;

import android.view.KeyEvent;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * What the stand-in world keeps of a character and tells it, from the program's start: Mira, a
 * knight, enters at 3,3 beside the rat (4,4, 10 experience points); the wolf (40) paces between 5,1
 * and 4,1.
 */
public class WorldStateJobsTest extends DeviceTest {

    private Store.Character mira;

    @Before
    public void start() throws Exception {
        startServers();
        device = Device.start();
    }

    /**
     * Mira, the demo account's knight, of that level.
     */
    private Store.Character mira(int level) {
        mira = store.addCharacter(account, "Mira", level, 1, store.getWorlds().get(0));
        return mira;
    }

    private GameWorld world() {
        return device.context().getGame();
    }

    @Test
    public void theWorldKeepsTheExperienceAndHealthOfACharacter() throws Exception {
        mira(19).addExperience(CoinMath.expForLevel(19) - 10);
        device.enterWorld("demo@example.com", "demo1234");
        // a knight gains 15 health a level
        device.waitFor("name=levelLabel text=\"Lv 19\"");
        assertTrue(device.screen().contains("name=healthLabel text=\"370/370\""));
        // the rat hits back once before it dies
        device.press(KeyEvent.KEYCODE_SPACE);
        device.waitFor("name=levelLabel text=\"Lv 20\"");
        // the world tells the experience before it keeps it
        device.await(() -> mira.getLevel() == 20);
        // the player, still in battle, closes the program and starts it again
        device = Device.start();
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        String list = device.waitFor("screen CharacterListScreen");
        assertTrue(list, list.contains("level: 20 experience: " + mira.getExperience()));
        device.step("tap rejoinButton");
        device.waitFor("name=levelLabel text=\"Lv 20\"");
        device.waitFor("name=healthLabel text=\"365/385\"");
    }

    @Test
    public void healTheCasterAndBurnTheTargetedWolf() throws Exception {
        mira(19).setHealth(300);
        device.enterWorld("demo@example.com", "demo1234");
        OtherPlayer fenna = otherPlayer("Fenna");
        // the wolf, two cells away, is the second closest monster: no hit reaches it
        device.settings().setLockMonsterTarget(false);
        device.press(KeyEvent.KEYCODE_SPACE);
        device.press(KeyEvent.KEYCODE_SPACE);
        Entity wolf = world().getEntities().get(world().getTargetTimer().getTargetId());
        assertEquals("Wolf", wolf.getDisplayName(Language.ENGLISH));
        long experience = world().getExperience();
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        device.step("tap spellButton");
        device.waitFor("name=spellList");
        device.step("tap Heal");
        device.step("tap castButton");
        // the heal's power (data/spells.data 1), seen by the other player too
        device.waitFor("name=healthLabel text=\"330/370\"");
        assertEquals(330, mira.getHealth());
        device.await(() -> fenna.received().toString().contains("entity_heal"));
        fenna.close();
        device.step("tap Fireball");
        device.step("tap castButton");
        // the fireball's power (data/spells.data 2) of the wolf's 60 health
        device.await(() -> wolf.getHealth() == 30);
        // the hostile side's exhaustion runs out, on the device and in the world, and a second
        // fireball kills it
        long cast = System.currentTimeMillis();
        device.await(() -> world().getSessionData() == null && world().getDelay() <= 0
                && System.currentTimeMillis() > cast + 2100);
        device.step("tap castButton");
        device.await(() -> !world().getEntities().containsKey(wolf.getId()));
        device.await(() -> world().getExperience() == experience + 40);
    }

    /**
     * Another player, of an account of its own, in the world.
     */
    private OtherPlayer otherPlayer(String name) throws Exception {
        store.addCharacter(store.addAccount(name + "@example.com", "other123"), name, 5, 2, store.getWorlds().get(0));
        OtherPlayer player = new OtherPlayer();
        player.start(name + "@example.com", "other123", name);
        return player;
    }

    @Test
    public void theShopWeighsTheGoldTheWorldTells() {
        // the merchant sells to players below level 5
        mira(2).setGold(20);
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> world().getPlayer().getMoney() == 20);
        // an apple from the merchant at 2,3 for 3 gold
        device.talkTo(2, 3, "name=itemList");
        device.step("tap Apple");
        device.step("tap buyButton");
        device.await(() -> world().getPlayer().getMoney() == 17);
    }

    @Test
    public void theIgnoredListAfterEnteringAgain() {
        mira(19);
        store.getFriends().ignoredBy("Mira").add("Borin");
        device.enterWorld("demo@example.com", "demo1234");
        device.openContainer("ignored_listButton");
        device.waitFor("name=ignoredPlayersList items=[BORIN]");
    }

    @Test
    public void aFriendEnteringAndLeavingTheWorldIsTold() throws Exception {
        mira(19);
        store.getFriends().friendsOf("Mira").put("Borin", FriendEntry.Icon.UNKNOWN_ICON);
        device.enterWorld("demo@example.com", "demo1234");
        OtherPlayer borin = otherPlayer("Borin");
        device.waitFor("text=\"Borin is now online.\"");
        borin.close();
        device.await(() -> !world().getFriendList().getFriends(0).getOnline());
    }

    @Test
    public void theWorldListCountsThePlayersAndTheirPeak() throws Exception {
        mira(19);
        device.logIn("demo@example.com", "demo1234");
        OtherPlayer borin = otherPlayer("Borin");
        OtherPlayer ada = otherPlayer("Ada");
        device.await(() -> store.getWorlds().get(0).getOnline().getPeak() == 2);
        borin.close();
        ada.close();
        device.await(() -> store.getWorlds().get(0).getOnline().count() == 0);
        device.step("tap moreButton");
        device.waitFor("name=deleteCharacterButton");
        device.step("tap newCharacterButton");
        device.step("type nameTextField Borin2");
        device.step("tap createCharacterButton");
        device.waitFor("name=continueButton");
        device.step("tap continueButton");
        String screen = device.waitFor("name=serverList");
        assertTrue(screen, screen.contains("name=playersOnlineLabel text=\"Online: 0 / "));
        assertTrue(screen, screen.contains("name=playersPeak24HoursLabel text=\"2\""));
    }

    @Test
    public void theTaskGiversAnswerEndsThePendingTaskRequest() {
        mira(2);
        device.enterWorld("demo@example.com", "demo1234");
        device.talkTo(4, 5, "text=\"Herb Gathering (1)\"");
        device.step("tap targetImageButton");
        // the task's progress starts, and the world's result ends the request
        device.await(() -> world().getSceneMap().containsKey(3) && world().getPendingTask().getRequest() == null);
    }
}
