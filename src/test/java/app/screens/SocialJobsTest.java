package app.screens;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.proto.CaptchaProto.FriendEntry;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandInServers;
import server.Store;

/**
 * The social jobs that h2's guild and friend tests leave: Fenna (level 20) and Bram (level 120,
 * another account's character, brought into the world by OtherPlayer).
 */
public class SocialJobsTest extends DeviceTest {

    private StandInServers servers;
    private OtherPlayer bram;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        Store store = servers.getStore();
        Store.Account account = store.addAccount("demo@example.com", "demo1234");
        store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0)).getCompletedQuests().add(5102);
        store.addCharacter(store.addAccount("bram@example.com", "bram1234"), "Bram", 120, 2,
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
    public void playersOnlineAndOnesProfile() {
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
}
