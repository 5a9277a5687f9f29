package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import device.Device;
import device.DeviceTest;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The collection jobs, from the program's start against the stand-in servers: the achievements,
 * the bestiary and the bosstiary, the card album and the prey, all in the containers window.
 * Fenna, level 30, has finished the first quest (5102), which unlocks the windows; the level
 * unlocks the bestiary. The skeleton (data/monsters.data monster 3) is a boss.
 */
public class CollectionJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(30);
    }

    private void open(String button, String shows) {
        device.enterWorld("demo@example.com", "demo1234");
        openWindow(button, shows);
    }

    private void openWindow(String button, String shows) {
        device.step("tap inventoryButton");
        // the window icons scroll; the containers' is below the first ones
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
        device.step("tap " + button);
        device.waitFor(shows);
    }

    private Map<Integer, Integer> kills() {
        return servers.getStore().getCollection(character).getKills();
    }

    @Test
    public void theAchievementsCountTheCollections() {
        character.getItems().getAlbum().add(5);
        character.getLooks().getMounts().add(1);
        character.getLooks().getPets().add(1);
        character.getLooks().getAddons().add(5);
        character.getLooks().getAuras().add(1);
        // a thousand rats make the rat's third tier; fifty skeletons the boss's
        kills().put(1, 1000);
        kills().put(3, 50);
        open("achievementsButton", "AppDialog name=achievements");
        String screen = device.waitFor("name=bosstiaryLabel text=\"1/1\"");
        for (String row : new String[] {"cards", "mounts", "pets", "bestiary", "cosmetics"}) {
            assertTrue(row, screen.contains("name=" + row + "Label text=\"1/"));
        }
        assertTrue(screen.contains("name=evolvedPetsLabel text=\"0/2\""));
        // the starting outfit, its three addons and the scarf
        assertTrue(screen.contains("name=outfitsLabel text=\"1/3\"") && screen.contains("name=addonsLabel text=\"4/9\""));
    }

    @Test
    public void theBestiaryCountsTheRatKilled() {
        device.enterWorld("demo@example.com", "demo1234");
        // the rat at 4,4 is the closest monster
        device.press(KeyEvent.KEYCODE_SPACE);
        device.await(() -> kills().containsKey(1));
        openWindow("bestiaryButton", "name=monsterList items=[Rat]");
        device.step("tap Rat");
        String screen = device.waitFor("name=killsLabel text=\"1\"");
        // the first tier takes 10 kills
        assertTrue(screen.contains("name=killsToNextTierLabel text=\"10\""));
    }

    @Test
    public void theBosstiaryShowsTheBossKills() {
        kills().put(1, 3);
        kills().put(3, 7);
        open("bosstiaryButton", "name=bossList items=[Skeleton]");
        device.step("tap Skeleton");
        device.waitFor("name=killsLabel text=\"Kills: 7 / 50\"");
    }

    @Test
    public void browseTheAlbumAndRemoveACard() {
        character.getItems().getAlbum().add(5);
        character.getItems().getBackpack().remove(4);
        open("cardButton", "name=collectedLabel text=\"Collected: 1 / 2\"");
        device.step("tap Rat Card");
        device.step("tap confirmButton");
        device.waitFor("name=collectedLabel text=\"Collected: 0 / 2\"");
        assertTrue(character.getItems().getAlbum().isEmpty());
        assertEquals(5, character.getItems().getBackpack().get(4).getItemId());
    }

    @Test
    public void rerollThePreyWhileTheGoldLasts() {
        character.setGold(3000);
        open("preyButton", "name=nameLabel text=\"Rat\"");
        // level 30: 3,000 gold, doubling with each reroll of the cycle
        device.waitFor("name=rerollGoldLabel text=\"3,000\"");
        device.step("tap rerollButton");
        device.waitFor("name=nameLabel text=\"Wolf\"");
        device.waitFor("name=rerollGoldLabel text=\"6,000\"");
        assertEquals(0, character.getGold());
        // too little gold for the next: refused, and the prey stays
        device.step("tap rerollButton");
        device.waitFor("Not possible");
        assertEquals(2, servers.getStore().getCollection(character).getPreyMonster());
    }
}
