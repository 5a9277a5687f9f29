package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.Store;

/**
 * Parts that only the program's own paths reach: the chat's channel intros and its lines, a request
 * for help with a quest, a second client of one account, an item's
 * details, a storyline stage's, the guiding arrow and the bosstiary, from the program's start against the stand-in servers. Fenna, level 20, has finished the first quest
 * (5102), which unlocks the windows.
 */
public class ReachJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(20);
    }

    /**
     * Enters the world with the chat docked under the map, as the advanced options set it.
     */
    private void enterWithTheChatDocked() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("dockedChat", true).commit();
        device.enterWorld("demo@example.com", "demo1234");
    }

    /**
     * Another client of an account in the world: its character entered the world, told so.
     */
    private OtherPlayer otherClient(Store.Account of, String name) throws Exception {
        store.addCharacter(of, name, 20, 2, store.getWorlds().get(0));
        OtherPlayer other = new OtherPlayer();
        other.start(of == account ? "demo@example.com" : "bram@example.com", of == account ? "demo1234" : "bram1234",
                name);
        device.await(() -> !other.received().isEmpty());
        return other;
    }

    private void chooseChannel(String channel) {
        device.step("tap chatDestinationSelectBox");
        device.step("tap " + channel);
    }

    @Test
    public void eachChannelOpensWithItsIntroAndALineWithItsWriter() {
        enterWithTheChatDocked();
        device.waitFor("text=\"This is the docked chat: the players near you read what you write.\"");
        chooseChannel("Help");
        device.waitFor("text=\"This is the help channel: ask other players anything about the game.\"");
        device.step("tap wikiButton");
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.game.example/wiki", page.getDataString());
        chooseChannel("Trade");
        device.waitFor("text=\"This is the trade channel: offer and ask for items here.\"");
        chooseChannel("English");
        device.waitFor("text=\"This channel is for players who speak English.\"");
        chooseChannel("Local");
        device.step("type chatTextField Hello there");
        device.step("press ENTER");
        device.waitFor("Hello there\"");
        // a tapped line opens its writer's info with the line
        device.step("tap chatLineLabel");
        String screen = device.waitFor("name=messageLabel");
        assertTrue(screen, screen.contains("name=nameLabel text=\"Fenna\""));
        assertTrue(screen.contains("name=messageLabel text=\"Hello there\""));
    }

    @Test
    public void aRequestForHelpOpensItsQuestAndPlace() throws Exception {
        enterWithTheChatDocked();
        OtherPlayer bram = otherClient(store.addAccount("bram@example.com", "bram1234"), "Bram");
        try {
            chooseChannel("Help");
            // Bram asks for help with the apple picking, which he has not finished
            bram.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate
                    .newBuilder().setHelpRequest(CaptchaProto.HelpRequest.newBuilder().setTaskId(2))).build());
            device.waitFor("Apple Picking\"");
            device.step("tap chatLineLabel");
            String screen = device.waitFor("name=entitiesTable");
            assertTrue(screen, screen.contains("name=nameLabel text=\"Bram\""));
            device.step("tap questIcon");
            assertTrue(device.waitFor("QuestDetailsView name=detailsTable").contains("Apple Picking"));
            device.step("tap mapIcon");
            device.waitFor("MapDetails name=detailsTable");
        } finally {
            bram.close();
        }
    }

    @Test
    public void aSecondClientOfTheAccountIsToldSo() throws Exception {
        OtherPlayer wren = otherClient(account, "Wren");
        try {
            device.logIn("demo@example.com", "demo1234");
            device.step("tap rejoinButton");
            device.waitFor("screen MultiClientScreen");
            device.waitFor("text=\"Multi client\"");
        } finally {
            wren.close();
        }
    }

    @Test
    public void anItemsDetailsCompareItWithTheEquippedItem() {
        MarketJobsTest.openMarket(device);
        device.step("tap buySellButton");
        device.waitFor("name=unitList");
        device.step("type nameTextField helm");
        device.step("tap Knight Helmet");
        // no helmet on her head: the helmet's whole armour is more
        String screen = device.waitFor("name=armorDiffLabel");
        assertTrue(screen, screen.contains("name=armorDiffLabel text=\"(+4)\""));
    }

    @Test
    public void aStorylineStageShowsItsDetails() {
        character.getCompletedQuests().add(1);
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        device.waitFor("AppDialog name=inventory");
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap storylineButton");
        device.waitFor("name=stageTitle");
        device.step("tap stagesButton");
        device.waitFor("name=stageList");
        device.step("tap Stage 1: Pests");
        device.waitFor("name=stageTitle text=\"#1: Pests\"");
        device.step("tap stageTitle");
        String screen = device.waitFor("StorylineStageDetailsView name=detailsTable");
        assertTrue(screen, screen.contains("name=titleLabel text=\"Pests\""));
    }

    @Test
    public void theGuidingArrowLeadsToTheStoryline() {
        device.enterWorld("demo@example.com", "demo1234");
        // the storyline's first stage asks for the rat hunt, whose step at 6,4 is in reach
        String screen = device.waitFor("name=arrowStack");
        assertTrue(screen, !screen.contains("name=arrowButton"));
        device.press(KeyEvent.KEYCODE_DPAD_LEFT);
        device.await(() -> device.context().getGame().getPosition().getX() == 2);
        device.waitFor("name=arrowButton");
        device.step("tap arrowStack");
        device.waitFor("name=stageTitle text=\"#1: Pests\"");
    }

    @Test
    public void aBossTellsItsBosstiaryEntry() {
        servers.getStore().getCollection(character).getKills().put(3, 7);
        device.enterWorld("demo@example.com", "demo1234");
        device.openContainer("bosstiaryButton");
        // the first boss is chosen: its details beside the list
        device.waitFor("name=bossList items=[Skeleton] selected=0");
        device.step("tap bestiaryBonusPercentLabel");
        String screen = device.waitFor("BosstiaryPanel name=detailsTable");
        assertTrue(screen, screen.contains("name=descriptionLabel text=\"Bones that walk the old crypts by night.\""));
    }
}
