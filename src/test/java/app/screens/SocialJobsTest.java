package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.proto.CaptchaProto.FriendEntry;
import app.proto.CaptchaProto.MailAction;
import app.proto.CaptchaProto.MailEntry;
import app.proto.CaptchaProto.Report;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.ClientMessage;
import app.widgets.SelectableList;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandInServers;
import server.Store;

/**
 * The social jobs besides guilds and the friend and ignored lists: players online and a player's
 * info, adding a friend, the chat's channel options, mail at the mailbox north of the entrance,
 * reports. Fenna (level 20) and Bram (level 120, another account's character, brought into the
 * world by OtherPlayer).
 */
public class SocialJobsTest extends DeviceTest {

    private StandInServers servers;
    private OtherPlayer bram;
    private Store.Character fenna;
    private Store.Character bramsCharacter;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        Store store = servers.getStore();
        Store.Account account = store.addAccount("demo@example.com", "demo1234");
        fenna = store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0));
        fenna.getCompletedQuests().add(5102);
        bramsCharacter = store.addCharacter(store.addAccount("bram@example.com", "bram1234"), "Bram", 120, 2,
                store.getWorlds().get(0));
        device = Device.start();
        bram = new OtherPlayer();
        bram.start("bram@example.com", "bram1234", "Bram");
    }

    @After
    public void stop() throws Exception {
        bram.close();
        servers.close();
    }

    /**
     * Drags the window that holds the actor up by its title until the actor shows: the window is
     * taller than this device's 480 pixels.
     */
    private void bringIntoView(String name) {
        for (Stage stage : device.stages()) {
            Actor actor = stage.getRoot().findActor(name);
            if (actor != null) {
                float bottom = actor.localToStageCoordinates(new Vector2()).y;
                Actor window = actor;
                while (!(window instanceof Window)) {
                    window = window.getParent();
                }
                if (bottom < 0) {
                    device.dragActor(((Window) window).getTitleTable(), 0, (int) bottom - 10);
                }
                return;
            }
        }
    }

    /**
     * The text of the label of that name in the first row of the reports list, whose rows are
     * widgets that the list draws but doesn't hold as children.
     */
    private String reportRowText(String name) throws ReflectiveOperationException {
        Field icons = SelectableList.class.getDeclaredField("icons");
        icons.setAccessible(true);
        for (Stage stage : device.stages()) {
            Actor list = stage.getRoot().findActor("reportList");
            if (list != null) {
                Group row = (Group) ((Array<?>) icons.get(list)).first();
                return String.valueOf(((Label) row.findActor(name)).getText());
            }
        }
        throw new AssertionError("No reportList");
    }

    private void openContainers() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        // the window icons scroll; the containers' is below the first ones
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
    }

    @Test
    public void playersOnlineAndInspectOne() {
        openContainers();
        device.step("tap players_onlineButton");
        // both in the world, two at most so far
        device.waitFor("name=countLabel text=\"2\"");
        device.waitFor("name=peak24HoursLabel text=\"2\"");
        device.step("tap nameLabel");
        device.step("tap Bram");
        device.waitFor("name=nameLabel text=\"Bram\"");
        device.waitFor("name=levelLabel text=\"120\"");
    }

    @Test
    public void addAFriendWithAnIcon() {
        openContainers();
        // the friend list comes first: a player's info offers a friend once the list is known
        device.step("tap friendButton");
        device.waitFor("name=friendList items=[]");
        device.step("tap containersButton");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
        device.step("tap players_onlineButton");
        device.waitFor("name=countLabel text=\"2\"");
        device.step("tap Bram");
        device.step("tap addOrUpdateFriendTextButton");
        device.waitFor("name=iconList");
        device.step("tap addButton");
        device.await(() -> servers.getStore().getFriends().friendsOf("Fenna").get("Bram") == FriendEntry.Icon.UNKNOWN_ICON);
        device.await(() -> device.context().getGame().getFriendList().getFriendsCount() == 1);
    }

    @Test
    public void hideAChatChannel() {
        // the chat docked under the map, as the advanced options set it
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("dockedChat", true).commit();
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap chatOptionsButton");
        device.waitFor("name=canonicalChatList");
        device.step("tap Trade");
        device.step("tap showCheckBox");
        // the chat no longer offers it
        device.waitFor("name=chatDestinationSelectBox items=[Local, Help, English, Portuguese, Spanish, Polish]");
    }

    /**
     * Taps the mailbox north of the entrance (data/maps.data, tile 8) until the mail window shows.
     */
    private void openMailbox() {
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> {
            device.tapCell(3, 2);
            device.frames(30);
            return device.screen().contains("name=goldTextField");
        });
    }

    @Test
    public void sendGoldAndApplesByMail() {
        fenna.setGold(100);
        openMailbox();
        device.step("tap backpackPanel/itemSlot1");
        device.step("type goldTextField 50");
        device.step("type messageTextField For the road");
        device.step("type playerTextField Bram");
        bringIntoView("mailTextButton");
        device.step("tap mailTextButton");
        // the gold and its fee of a tenth leave the sender; the five apples go to the recipient's bank;
        // the mail is filed last
        device.await(() -> !servers.getStore().getMail().mailsOf("Bram").isEmpty());
        assertEquals(50, bramsCharacter.getGold());
        assertEquals(45, fenna.getGold());
        assertTrue(!fenna.getItems().getBackpack().containsKey(1));
        assertEquals(5, bramsCharacter.getItems().getBank().values().iterator().next().getCount());
        assertEquals("Fenna", servers.getStore().getMail().mailsOf("Bram").get(0).getSender());
    }

    @Test
    public void mailFromFriendsOnlyAndTheMailHistory() {
        servers.getStore().getMail().mailsOf("Fenna").add(MailEntry.newBuilder().setSender("Ada")
                .setSubject("Welcome").setTimestamp(System.currentTimeMillis()).build());
        openMailbox();
        device.step("tap mailFromFriendsOnlyCheckBox");
        device.await(() -> fenna.getSettings().getMailFromFriendsOnly());
        // Bram is no friend of hers: his mail is refused
        bram.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(SettingsUpdate.newBuilder()
                .setMailAction(MailAction.newBuilder().setMail(MailAction.Mail.newBuilder().setRecipient("Fenna")
                        .setMessage("Hello")))).build());
        device.await(() -> bram.received().toString().contains("PLAYER_DOES_NOT_EXIST_OR_IS_NOT_ACCEPTING_MAIL"));
        device.step("tap historyTextButton");
        String screen = device.waitFor("name=mailList");
        assertTrue(screen, screen.contains("Ada") && screen.contains("Welcome"));
        assertEquals(1, servers.getStore().getMail().mailsOf("Fenna").size());
    }

    @Test
    public void reportAProblemAndFollowIt() throws Exception {
        openContainers();
        device.step("tap reportButton");
        device.waitFor("name=reportsLabel");
        device.step("tap createTextButton");
        device.step("type messageTextArea The door sticks");
        long written = System.currentTimeMillis();
        device.step("tap createTextButton");
        device.await(() -> servers.getStore().getReports().getReports().size() == 1);
        // the reports window lists it, with the day it was written and the time of its last message
        device.waitFor("name=reportsLabel text=\"Open reports: 1");
        long now = System.currentTimeMillis();
        assertTrue(readsTimeBetween(reportRowText("creationDateLabel"), "yyyy-MM-dd", written, now));
        assertTrue(readsTimeBetween(reportRowText("lastReplyDateLabel"), "HH:mm", written, now));
        // its row is drawn by a widget, with no text; its page shows the message with its time
        device.step("tap ");
        String report = device.waitFor("name=creatorLabel text=\"Fenna\"");
        assertTrue(report, readsTimeBetween(textOf(report, "messageLabel"),
                "yyyy-MM-dd HH:mm' Fenna: The door sticks'", written, now));
        bringIntoView("messageTextField");
        device.step("type messageTextField Still stuck");
        device.step("press ENTER");
        device.await(() -> servers.getStore().getReports().getReports().get(0).getReplyCount() == 2);
    }

    @Test
    public void reportAPlayer() {
        openContainers();
        device.step("tap players_onlineButton");
        device.waitFor("name=countLabel text=\"2\"");
        device.step("tap Bram");
        device.step("tap reportTextButton");
        device.step("type messageTextArea He took my loot");
        device.step("tap createTextButton");
        device.await(() -> servers.getStore().getReports().getReports().size() == 1);
        assertEquals("Bram", servers.getStore().getReports().getReports().get(0).getTarget().getPlayer());
        device.waitFor("name=reportsLabel");
    }

    @Test
    public void threeOpenReportsAreTheMostAPlayerMayHave() throws Exception {
        for (int i = 1; i <= 3; i++) {
            servers.getStore().getReports().getReports().add(Report.newBuilder().setId(i).setAuthor("Fenna").build());
        }
        openContainers();
        long shown = System.currentTimeMillis();
        device.step("tap reportButton");
        device.waitFor("name=reportsLabel text=\"Open reports: 3 / 3\"");
        // a report without messages shows the present as its date
        assertTrue(readsTimeBetween(reportRowText("creationDateLabel"), "yyyy-MM-dd", shown, System.currentTimeMillis()));
        device.step("tap createTextButton");
        device.waitFor("name=statusLabel text=\"Too many reports\"");
    }
}
