package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The progress jobs, from the program's start against the stand-in servers: the quest window and
 * its rewards, help with a quest, the storyline and its stages, the character's status. Fenna,
 * level 20, has finished the first quest (5102), which unlocks the windows, and the rat hunt
 * (data/quests.data quest 1), whose reward she has not claimed.
 */
public class ProgressJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        startServers();
        character = store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0));
        character.getCompletedQuests().add(5102);
        character.getCompletedQuests().add(1);
        device = Device.start();
        device.enterWorld("demo@example.com", "demo1234");
    }

    private void openWindow(String name) {
        device.step("tap inventoryButton");
        device.waitFor("AppDialog name=inventory");
        device.step("tap " + name + "Button");
        device.waitFor("AppDialog name=" + name);
    }

    @Test
    public void theQuestJournalShowsAQuestAndItsRewardIsClaimedOnce() {
        openWindow("quest");
        device.step("tap typeSelectBox");
        device.step("tap Complete");
        device.waitFor("name=questList items=[First Steps, Rat Hunt]");
        device.step("tap Rat Hunt");
        device.waitFor("name=nameLabel text=\"Rat Hunt\"");
        device.step("tap rewardsButton");
        device.waitFor("AppDialog name=rewards");
        device.step("tap Rat Hunt");
        device.waitFor("AppDialog name=claim_reward");
        device.step("tap Teleport Scroll");
        device.step("tap confirmButton");
        // the server gives the chosen reward into the first free backpack slot, and the quest
        // leaves the rewards list as its reward is marked collected
        device.waitFor("AppDialog name=rewards");
        device.waitFor("name=questList items=[]");
        assertEquals(3, character.getItems().getBackpack().get(5).getItemId());
        assertEquals(1, character.getItems().getBackpack().get(5).getCount());
    }

    @Test
    public void theStorylineShowsTheStageAndTheStagesLeft() {
        device.step("tap inventoryButton");
        device.waitFor("AppDialog name=inventory");
        // the window icons scroll; the storyline's is below the first ones
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap storylineButton");
        // the rat hunt done, the storyline stands at its second stage
        String screen = device.waitFor("name=stageTitle");
        assertTrue(screen.contains("name=stageTitle text=\"#2: Harvest\""));
        assertTrue(screen.contains("Apple Picking"));
        device.step("tap stagesButton");
        // the stages window: the storyline's progress and its stages, newest first
        screen = device.waitFor("name=stageList");
        assertTrue(screen.contains("name=progressLabel text=\"50%\""));
        assertTrue(screen.contains("items=[Stage 2: Harvest, Stage 1: Pests]"));
        // an earlier stage picked: the storyline shows it
        device.step("tap Stage 1: Pests");
        device.waitFor("name=stageTitle text=\"#1: Pests\"");
        // the list's first row, the newest stage, picked again
        device.step("tap stagesButton");
        device.step("tap Stage 2: Harvest");
        device.waitFor("name=stageTitle text=\"#2: Harvest\"");
    }

    @Test
    public void aStagePickedWithNoPlaceToGoShowsNoMap() {
        device.step("tap inventoryButton");
        device.waitFor("AppDialog name=inventory");
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap storylineButton");
        device.waitFor("name=stageTitle");
        // the first stage shows where its rat hunt took place
        device.step("tap stagesButton");
        device.step("tap Stage 1: Pests");
        device.waitFor("MapView name=mapImage");
        // the second stage has no step to show on a map: the first stage's map goes
        device.step("tap stagesButton");
        device.step("tap Stage 2: Harvest");
        String screen = device.waitFor("name=stageTitle text=\"#2: Harvest\"");
        assertTrue(screen, !screen.contains("MapView name=mapImage"));
    }

    @Test
    public void theStatusWindowShowsTheCharactersStats() {
        openWindow("status");
        String screen = device.waitFor("name=levelLabel text=\"20\"");
        assertTrue(screen.contains("name=vocationLabel"));
    }

    @Test
    public void askForHelpWithAQuestNotStarted() {
        openWindow("quest");
        device.step("tap typeSelectBox");
        device.step("tap Not started");
        device.waitFor("name=questList items=[Apple Delivery, Apple Picking, Herb Gathering]");
        device.step("tap Apple Picking");
        device.waitFor("name=nameLabel text=\"Apple Picking\"");
        device.step("tap helpButton");
        // the world takes the request, and another can be sent
        device.waitFor("Reputation job quest help");
        device.await(() -> device.context().getGame().getHelpRequest() == null);
    }
}
