package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The reward and event jobs, from the program's start against the stand-in servers: the daily
 * reward and its reset by a rewarded ad, the map events (browse, subscribe, buy), fishing and the
 * camp fire's exchange.
 * Fenna, level 100, enters the world for the first time (one login point); the daily rewards are
 * data/items.data 441-443 (the Lucky Charm due at 3 login points), the map events those of
 * data/worlds.data.
 */
public class RewardJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(100);
    }

    /** Enters the world and opens a window of the containers window by its button. */
    private void openContainer(String button) {
        device.enterWorld("demo@example.com", "demo1234");
        device.openContainer(button);
    }

    private boolean carries(int itemId) {
        return character.getItems().getBackpack().values().stream().anyMatch(stack -> stack.getItemId() == itemId);
    }

    /** Taps the row of the named list (its rows are drawn, not written). */
    private void tapRow(String name, int row) {
        for (Stage stage : device.stages()) {
            List<?> list = stage.getRoot().findActor(name);
            if (list != null) {
                float top = list.getHeight() - (list.getStyle().background == null ? 0
                        : list.getStyle().background.getTopHeight());
                Vector2 at = stage.stageToScreenCoordinates(list.localToStageCoordinates(
                        new Vector2(list.getWidth() / 2, top - list.getItemHeight() * (row + 0.5f))));
                device.tapAt(at.x, at.y);
                return;
            }
        }
        throw new AssertionError("No list " + name + " on\n" + device.screen());
    }

    @Test
    public void collectTheDailyRewardAndAgainAfterARewardedAd() {
        openContainer("daily_rewardButton");
        // the first day: one login point of one day played, the first reward of the list chosen
        device.waitFor("name=loginPointsAndDaysPlayedLabel text=\"1/1\"");
        device.step("tap collectButton");
        device.waitFor("name=collectedLabel");
        assertTrue(carries(443));
        // the ad stand-in reports the ad watched; the server lets today's reward be collected again
        device.step("tap resetButton");
        device.await(() -> !device.screen().contains("name=collectedLabel"));
        // the collected Starter Pouch goes to the end of the list; the Gift Basket heads it
        tapRow("rewardsList", 0);
        device.step("tap collectButton");
        device.await(() -> carries(441));
        // the reset is used for a day
        assertFalse(device.waitFor("name=collectedLabel").contains("name=resetCountdownLabel text=\"\""));
    }

    @Test
    public void aDailyRewardNotYetDueIsNotCollected() {
        openContainer("daily_rewardButton");
        device.waitFor("name=loginPointsAndDaysPlayedLabel text=\"1/1\"");
        // the Lucky Charm, due at 3 login points, is listed last
        tapRow("rewardsList", 2);
        assertTrue(device.waitFor("selected=2").contains("name=collectButton text=\"Collect\" disabled"));
        device.step("tap collectButton");
        device.frames(120);
        assertFalse(carries(442));
    }

    @Test
    public void theStarterRewardOpensInTheProtectionZone() {
        // three days played, three login points, today's reward not collected
        store.getRewardRecords().setDaily(character, app.proto.PlayerStateHolder.DailyRewardState.newBuilder()
                .setLoginPoints(3).setDaysPlayed(3).setLastLogin(System.currentTimeMillis()).build());
        device.enterWorld("demo@example.com", "demo1234");
        // the sanctuary floor at 6,4 (data/maps.data) is a protection zone: the starter rewards open
        device.walkTo(6, 4);
        device.waitFor("name=pointsLabel text=\"Player points: 3\"");
        device.step("tap collectButton");
        device.await(() -> carries(443));
        device.await(() -> !device.screen().contains("name=pointsLabel"));
    }

    @Test
    public void browseTheMapEventsSubscribeToOneAndBuyIt() {
        // the Rat Invasion ran a minute ago and cools down; the Harvest Fair runs as the world starts
        store.getRewardRecords().eventRan(store.getWorlds().get(0), 1, System.currentTimeMillis() - 60_000);
        store.addCoins(account, 100);
        openContainer("map_eventButton");
        device.waitFor("name=eventList items=[Harvest Fair, Rat Invasion]");
        // every event's alerts are on at first; the invasion, chosen first, has them turned off
        device.waitFor("selected=1");
        device.step("tap subscribedCheckBox");
        assertFalse(device.screen().contains("name=subscribedCheckBox text=\"Subscribed\" checked"));
        device.step("tap Harvest Fair");
        assertTrue(device.waitFor("selected=0").contains("name=subscribedCheckBox text=\"Subscribed\" checked"));
        // the shop sells the event that cools down
        device.step("tap mapEventsShopButton");
        device.waitFor("name=eventList items=[Rat Invasion]");
        device.step("tap Rat Invasion");
        device.waitFor("name=purchaseShopCoinsLabel text=\"40\"");
        device.step("tap purchaseMapEventButton");
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
        // bought, it runs: the shop no longer lists it
        device.waitFor("name=eventList items=[]");
        assertEquals(60, account.getCoins());
    }

    /** The fish of the fishing window, in screen pixels. */
    private Vector2 fish() {
        for (Stage stage : device.stages()) {
            Group fishTable = stage.getRoot().findActor("fishTable");
            if (fishTable != null) {
                Actor fish = fishTable.getChildren().first();
                return stage.stageToScreenCoordinates(
                        fish.localToStageCoordinates(new Vector2(fish.getWidth() / 2, fish.getHeight() / 2)));
            }
        }
        return null;
    }

    /** Uses the water at 6,3 until the fishing window opens (a first tap may go to a gesture hint). */
    private void castAtTheWater() {
        for (int i = 0; i < 5 && !device.screen().contains("name=fishRodTable"); i++) {
            device.tapCell(6, 3);
            device.frames(30);
        }
        device.waitFor("name=fishRodTable");
    }

    @Test
    public void fishAtTheWater() {
        device.enterWorld("demo@example.com", "demo1234");
        device.walkTo(5, 3);
        // left alone, the fish escapes after its 20 s (data/tiles.data), and nothing is caught
        castAtTheWater();
        device.frames(1200);
        device.waitFor("Fish escaped");
        assertFalse(device.screen().contains("name=fishRodTable"));
        assertFalse(carries(444));
        castAtTheWater();
        // the hook follows the fish until the bar fills: the catch goes into the backpack
        for (int i = 0; i < 100 && !carries(444); i++) {
            Vector2 at = fish();
            if (at != null) {
                device.tapAt(at.x, at.y);
            }
            device.frames(10);
        }
        assertTrue(carries(444));
        device.await(() -> !device.screen().contains("name=fishRodTable"));
    }

    /** Uses the camp fire at 2,2 (data/tiles.data tile 20) a few times (a first tap may go to a gesture hint). */
    private void useTheCampFire() {
        for (int i = 0; i < 5 && !device.screen().contains("name=imageContainer"); i++) {
            device.tapCell(2, 2);
            device.frames(30);
        }
    }

    @Test
    public void grillAFishAtTheCampFire() {
        character.getItems().getBackpack().put(5, app.proto.ItemProto.ItemStack.newBuilder()
                .setItemId(444).setCount(1).setSlot(5).setInstanceId(5).build());
        // the player enters at 3,3, next to the fire
        device.enterWorld("demo@example.com", "demo1234");
        // the fire shakes the fish, then the grilled fish; the exchange completes and its window closes
        useTheCampFire();
        device.waitFor("name=imageContainer");
        device.await(() -> carries(480) && !carries(444));
        device.await(() -> !device.screen().contains("name=imageContainer"));
        // without a fish the fire is not used
        useTheCampFire();
        assertFalse(device.screen().contains("name=imageContainer"));
        assertEquals(1, character.getItems().getBackpack().values().stream().filter(s -> s.getItemId() == 480).count());
    }
}
