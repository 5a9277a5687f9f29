package app.screens;

import app.proto.CaptchaProto.FriendEntry;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.FriendService;
import server.Store;

/**
 * The friend and ignore jobs, from the program's start against the stand-in servers: Fenna has
 * Borin and Ada (both out of the world) as friends. The friend and ignored lists are in the
 * containers window.
 */
public class FriendJobsTest extends DeviceTest {

    private FriendService friends;

    @Before
    public void start() throws Exception {
        startServers();
        store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0)).getCompletedQuests().add(5102);
        Store.Account other = store.addAccount("borin@example.com", "demo1234");
        store.addCharacter(other, "Borin", 30, 2, store.getWorlds().get(0));
        store.addCharacter(other, "Ada", 40, 3, store.getWorlds().get(0));
        friends = store.getFriends();
        friends.friendsOf("Fenna").put("Borin", FriendEntry.Icon.UNKNOWN_ICON);
        friends.friendsOf("Fenna").put("Ada", FriendEntry.Icon.UNKNOWN_ICON);
        device = Device.start();
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        // the window icons scroll; the containers' is below the first ones
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
    }

    @Test
    public void theFriendListAndAFriendsProfile() {
        device.step("tap friendButton");
        // by name, none of them in the world
        device.waitFor("name=friendList items=[Ada, Borin]");
        // the list's first row
        device.step("tap Ada");
        device.waitFor("name=nameLabel text=\"Ada\"");
        device.step("tap removeFriendTextButton");
        long end = System.currentTimeMillis() + 20_000;
        while (friends.friendsOf("Fenna").containsKey("Ada") && System.currentTimeMillis() < end) {
            device.frame();
        }
        device.waitFor("name=friendList items=[Borin]");
    }

    @Test
    public void ignoreAPlayerAndUnignoreHimFromTheIgnoredList() {
        device.step("tap friendButton");
        device.waitFor("name=friendList items=[Ada, Borin]");
        device.step("tap Borin");
        device.step("tap ignoreTextButton");
        device.await(() -> friends.ignoredBy("Fenna").contains("Borin"));
        device.step("tap containersButton");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
        device.step("tap ignored_listButton");
        // the list shows the names upper-cased; the server finds the player whatever the case
        device.waitFor("name=ignoredPlayersList items=[BORIN]");
        device.step("tap BORIN");
        device.step("tap unignoreButton");
        device.await(() -> friends.ignoredBy("Fenna").isEmpty());
        device.waitFor("name=ignoredPlayersList items=[]");
    }
}
