/*
 * Drives the app through scripted taps and reads its text dump of the screen, while checking the
 * server's character store for the items, equipment, loot, bank and album each action changes.
 * Each test first shapes the character in the store, then logs in through the device, so the
 * client loads that state on entry. The helpers open the inventory, tap actors the misc window
 * leaves uncovered and poll frames for a condition. Tests that need a second client start an
 * OtherPlayer and always close it in a finally block.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.client.GameSettings;
import app.equipment.Equipment.Placement;
import app.messages.GameMessages;
import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.ModerationPackets.Roles.PlayerRole;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import java.util.function.BooleanSupplier;

import proto.HotkeyData.HotkeyGroup;
import proto.HotkeyData.HotkeySize;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The inventory, equipment, loot, album and hotkey jobs and the feature hub, from the program's
 * start against the stand-in servers. A new character carries a sword (slot 0), five apples (1),
 * three teleport scrolls (2), a knight helmet of level 50 (3) and a rat card (4).
 */
public class InventoryJobsTest extends DeviceTest {

    private Store.Character character;

    /**
     * Servers start first and the character is added before Device.start, so the login that
     * follows finds it.
     */
    @Before
    public void start() throws Exception {
        startServers();
        // level 2 opens the feature hub
        character = store.addCharacter(account, "Fenna", 2, 1, store.getWorlds().get(0));
        device = Device.start();
    }

    private String openInventory() {
        // The sword in backpack slot 0 is the first thing the inventory lists, so seeing it means
        // the panel is filled.
        return openInventory("ItemSlot name=itemSlot0 item={item_id: 1 ");
    }

    /**
     * Logs in, enters the world and opens the inventory, waiting until it shows the text.
     */
    private String openInventory(String shown) {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        return device.waitFor(shown);
    }

    @Test
    public void equipASwordFromTheBackpack() {
        openInventory();
        device.step("tap backpackPanel/itemSlot0");
        device.step("tap equipItemButton");
        // worn in the weapon slot, the equipment panel's fifth
        String screen = device.waitFor("ItemSlot name=itemSlot4 item={item_id: 1 ");
        // The dump line for slot 0 no longer carries the sword, so equipping moved it rather than
        // copying it.
        assertFalse(screen.contains("item={item_id: 1 count: 1 slot: 0"));
        // The server's own record, not only the screen, must hold item 1 in the weapon slot.
        assertEquals(1, character.getItems().getEquipment().get(Placement.Slot.WEAPON).getItemId());
    }

    @Test
    public void anItemAboveTheCharactersLevelIsRefused() {
        openInventory();
        device.step("tap backpackPanel/itemSlot3");
        device.step("tap equipItemButton");
        String screen = device.waitFor("You need level 50 to equip Knight Helmet.");
        // The helmet stays in backpack slot 3 and nothing is worn, on screen and on the server
        // alike.
        assertTrue(screen.contains("ItemSlot name=itemSlot3 item={item_id: 4 "));
        assertTrue(character.getItems().getEquipment().isEmpty());
    }

    @Test
    public void unequipPutsTheWornItemBackInTheBackpack() {
        // The sword is taken out of the backpack and put on before login, so the client enters
        // already wearing it and slot 0 is free for its return.
        character.getItems().getBackpack().remove(0);
        character.getItems().getEquipment().put(Placement.Slot.WEAPON,
                ItemStack.newBuilder().setItemId(1).setCount(1).build());
        openInventory("ItemSlot name=itemSlot4 item={item_id: 1 ");
        device.step("tap equipmentPanel/itemSlot4");
        device.step("tap unequipButton");
        // The sword comes back to slot 0, the first free slot in the backpack.
        device.waitFor("ItemSlot name=itemSlot0 item={item_id: 1 ");
        assertTrue(character.getItems().getEquipment().isEmpty());
    }

    @Test
    public void eatAnApple() {
        openInventory();
        device.step("tap backpackPanel/itemSlot1");
        device.step("tap useItemButton");
        // Eating one of the five apples leaves 4 in slot 1.
        device.waitFor("item={item_id: 2 count: 4 slot: 1");
        assertEquals(4, character.getItems().getBackpack().get(1).getCount());
    }

    @Test
    public void aTeleportScrollTakesThePlayerBackToTheEntry() throws Exception {
        // A second account and character are added so another client can watch the movements of
        // this one.
        store.addCharacter(store.addAccount("brom@example.com", "brom1234"), "Brom", 1, 1, store.getWorlds().get(0));
        device.enterWorld("demo@example.com", "demo1234");
        // another player sees where Fenna goes
        OtherPlayer brom = new OtherPlayer();
        brom.start("brom@example.com", "brom1234", "Brom");
        try {
            // Walking to 5,5 first puts the character away from 3,3, so a later movement to 3,3
            // can only come from the scroll.
            device.walkTo(5, 5);
            device.step("tap inventoryButton");
            device.waitFor("ItemSlot name=itemSlot0 item={item_id: 1 ");
            device.step("tap backpackPanel/itemSlot2");
            device.step("tap useItemButton");
            // The three scrolls drop to 2 once one is read.
            device.waitFor("item={item_id: 3 count: 2 slot: 2");
            // the walk's steps never lead onto the entry: only the teleport does
            device.await(() -> brom.received().stream().anyMatch(message -> {
                GameMessages.EntityMovement movement = message.getPayload().getEvent().getEntityMovement();
                // The movement event names the character by its account id.
                return movement.getEntityId() == account.getId() && movement.getX() == 3 && movement.getY() == 3;
            }));
        } finally {
            brom.close();
        }
    }

    @Test
    public void useAnActionItem() {
        // two fireworks (data/items.data 7, an action item) in place of the card
        character.getItems().getBackpack().put(4, ItemStack.newBuilder().setItemId(7).setCount(2).setSlot(4).setInstanceId(4).build());
        openInventory("item={item_id: 7 count: 2");
        device.step("tap backpackPanel/itemSlot4");
        device.step("tap useItemButton");
        device.waitFor("item={item_id: 7 count: 1 slot: 4");
    }

    @Test
    public void deliverSageToTheTaskGiversTask() {
        // five sage (data/items.data 6), of which the task giver's task collects three, in place of the card
        character.getItems().getBackpack().put(4, ItemStack.newBuilder().setItemId(6).setCount(5).setSlot(4).setInstanceId(4).build());
        device.enterWorld("demo@example.com", "demo1234");
        // the task giver stands at 4,5
        device.talkTo(4, 5, "text=\"Herb Gathering (1)\"");
        device.step("tap targetImageButton");
        // Scene 3 appears in the client's map once the task is taken, which must happen before
        // delivery is offered.
        device.await(() -> device.context().getGame().getSceneMap().containsKey(3));
        device.step("tap task_giver/closeButton");
        device.step("tap inventoryButton");
        device.waitFor("item={item_id: 6 count: 5");
        assertTrue(device.step("tap backpackPanel/itemSlot4").contains("name=deliverItemButton text=\"Deliver to task\""));
        device.step("tap deliverItemButton");
        device.await(() -> character.getCompletedQuests().contains(3));
        // only what the task still asks for is delivered
        assertEquals(2, character.getItems().getBackpack().get(4).getCount());
        // The client must also learn that scene 3 is completed, not only the server.
        device.await(() -> device.context().getGame().getSceneMap().get(3).getState().getCompleted());
    }

    @Test
    public void moveAnItemToTheLoot() {
        openInventory();
        device.step("tap backpackPanel/itemSlot2");
        device.step("tap toLootButton");
        String screen = device.waitFor("ItemSlot name=itemSlot0 item={item_id: 3 count: 3 slot: 0");
        // now in the loot panel, which comes before the backpack
        assertFalse(screen.substring(screen.indexOf("name=backpackPanel")).contains("item={item_id: 3 "));
        assertEquals(3, character.getItems().getLoot().get(0).getItemId());
    }

    @Test
    public void anItemThatCannotBeTradedStaysOutOfTheLoot() {
        openInventory();
        device.step("tap backpackPanel/itemSlot0");
        device.step("tap toLootButton");
        // The sword cannot be traded, so the loot refuses it and stays empty.
        device.waitFor("Not possible");
        assertTrue(character.getItems().getLoot().isEmpty());
    }

    /** Two apples lie in the loot's first slot. */
    private void lootTwoApples() {
        // Put in before login, so the loot panel shows them when the inventory opens.
        character.getItems().getLoot().put(0, ItemStack.newBuilder().setItemId(2).setCount(2).build());
    }

    @Test
    public void pickUpApplesFromTheLoot() {
        lootTwoApples();
        openInventory("item={item_id: 2 count: 2");
        device.step("tap lootPanel/itemSlot0");
        device.step("tap pickUpButton");
        // they join the apples in the backpack
        device.waitFor("item={item_id: 2 count: 7 slot: 1");
        assertTrue(character.getItems().getLoot().isEmpty());
    }

    @Test
    public void pickUpAllTheLoot() {
        lootTwoApples();
        openInventory("item={item_id: 2 count: 2");
        device.step("tap pickUpAllButton");
        // The apples land in slot 5, the first slot after the five items in slots 0 to 4.
        device.waitFor("item={item_id: 2 count: 2 slot: 5");
        assertTrue(character.getItems().getLoot().isEmpty());
    }

    @Test
    public void trashApplesOfTheLootAfterConfirming() {
        lootTwoApples();
        openInventory("item={item_id: 2 count: 2");
        device.step("tap lootPanel/itemSlot0");
        device.step("tap trashButton");
        device.step("tap confirmButton");
        assertTrue(waitUntil(() -> !device.screen().contains("item={item_id: 2 count: 2")));
        assertTrue(character.getItems().getLoot().isEmpty());
        // Trashing leaves the backpack's own 5 apples in slot 1 untouched.
        assertEquals(5, character.getItems().getBackpack().get(1).getCount());
    }

    @Test
    public void dropApplesOfTheLoot() {
        lootTwoApples();
        openInventory("item={item_id: 2 count: 2");
        device.step("tap lootPanel/itemSlot0");
        device.step("tap dropButton");
        assertTrue(waitUntil(() -> !device.screen().contains("item={item_id: 2 count: 2")));
        assertTrue(character.getItems().getLoot().isEmpty());
    }

    @Test
    public void addTheRatCardToTheAlbum() {
        openInventory();
        device.step("tap backpackPanel/itemSlot4");
        device.step("tap addToAlbumButton");
        // The card's disappearance from the screen shows it left the backpack.
        assertTrue(waitUntil(() -> !device.screen().contains("item={item_id: 5 ")));
        assertTrue(character.getItems().getAlbum().contains(5));
        // the album window shows it
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
        device.step("tap cardButton");
        // The rat card is one of the 2 cards the album can collect.
        device.waitFor("name=collectedLabel text=\"Collected: 1 / 2\"");
    }

    @Test
    public void theFeatureHubOpensTheGameWindows() {
        openInventory();
        // the HUD lists the windows while one is open
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        String hub = device.waitFor("AppDialog name=containers");
        assertTrue(hub.contains("name=cardButton") && hub.contains("name=statusButton"));
        device.step("tap cardButton");
        device.waitFor("AppDialog name=cards");
    }

    @Test
    public void theAttackButtonsOptionsUnlockTheMonsterTarget() {
        // the finished first quest opens the misc window, which makes the HUD editable
        character.getCompletedQuests().add(5102);
        openInventory();
        device.step("tap miscButton");
        device.waitFor("AppDialog name=misc");
        device.step("wait 5");
        // while the HUD is edited, the attack button opens its options
        device.step("tap backgroundImage");
        // The lock option starts checked.
        assertTrue(device.waitFor("name=strategySelectBox").contains("name=lockMonsterTargetCheckBox text=\"Lock monster target\" checked"));
        device.step("tap lockMonsterTargetCheckBox");
        // After the tap the line ends right after the label, without the checked mark.
        assertTrue(device.screen().contains("name=lockMonsterTargetCheckBox text=\"Lock monster target\"\n"));
    }

    @Test
    public void aStaffMemberSeesAWatchedCharactersInventory() throws Exception {
        // The admin role is what shows the admin button behind the more button.
        store.getModeration().setRole(account, PlayerRole.ADMIN);
        store.addCharacter(store.addAccount("brom@example.com", "brom1234"), "Brom", 1, 1, store.getWorlds().get(0));
        // logIn stops before the world, and the one-time password warning must be closed before
        // the menu can be used.
        device.logIn("demo@example.com", "demo1234");
        device.step("tap oneTimePasswordWarningCloseButton");
        device.waitFor("name=moreButton");
        device.step("tap moreButton");
        device.waitFor("name=adminButton");
        device.step("tap adminButton");
        device.waitFor("screen AdminMenuPage");
        OtherPlayer brom = new OtherPlayer();
        brom.start("brom@example.com", "brom1234", "Brom");
        try {
            // Watching needs the other character to be in the world first.
            device.await(() -> store.getStreams().isInWorld(store.findCharacter("Brom")));
            // The first tap of watchButton brings up the name field, and the second, after typing,
            // starts watching.
            device.step("tap watchButton");
            device.step("type playerTextField Brom");
            device.step("tap watchButton");
            device.waitFor("screen StatusScreen");
            device.step("tap inventoryButton");
            device.waitFor("Label text=\"Camera inventory\"");
            // The watcher sees the other character's own backpack, with its 5 apples in slot 1.
            device.waitFor("item={item_id: 2 count: 5 slot: 1");
            // Brom eats an apple, and the watcher sees it
            brom.send(ClientMessage.ActionMessage.newBuilder().setClientRequest(ActionMessages.ClientRequest.newBuilder()
                    .setUseItem(ActionMessages.UseItem.newBuilder().setItem(ItemStack.newBuilder()
                            .setItemId(2).setCount(1).setSlot(1).setInstanceId(1)))).build());
            device.waitFor("item={item_id: 2 count: 4 slot: 1");
        } finally {
            brom.close();
        }
    }

    @Test
    public void aHotkeysOptionsHideItAndNameAGroupThatIsResizedAndDeleted() {
        // groups are offered from level 20
        Store.Character ada = store.addCharacter(store.addAccount("ada@example.com", "ada12345"), "Ada", 20, 1,
                store.getWorlds().get(0));
        // Quest 5102 is marked done so the misc window, and with it HUD editing, can open.
        ada.getCompletedQuests().add(5102);
        device.enterWorld("ada@example.com", "ada12345");
        device.step("tap inventoryButton");
        device.waitFor("ItemSlot name=itemSlot0 item={item_id: 1 ");
        device.step("tap backpackPanel/itemSlot1");
        device.step("tap setHotkeyButton");
        device.waitFor("Label name=countLabel text=\"5\"");
        device.step("tap miscButton");
        device.waitFor("AppDialog name=misc");
        // A few frames pass before the tap, so the misc window is fully up first.
        device.step("wait 5");
        tapUncovered("hotkeySlot");
        device.waitFor("name=groupTextField");
        device.step("tap hideIfCannotUseCheckBox");
        // The option is read straight from the game rules' first binding, the hotkey just made.
        assertTrue(device.context().getGame().getRules().getBindings().get(0).getHideIfCannotUse());
        // each letter typed is a name of its own: one letter names one group
        device.step("type groupTextField A");
        device.step("tap hotkey/closeButton");
        device.waitFor("name=hotkeyGroup");
        tapUncovered("hotkeyGroup");
        device.waitFor("name=sizeSelectBox");
        device.step("tap sizeSelectBox");
        device.step("tap Large");
        // The group's name and size are read back from the saved settings for this character's
        // current hotkey set.
        GameSettings settings = device.settings();
        HotkeyGroup kept = settings.getHotkeySlot("Ada", settings.getHotkeysIndex()).getGroups(0);
        assertEquals("A", kept.getName());
        assertEquals(HotkeySize.LARGE, kept.getSize());
        // the size list fades out over the window for a few frames: tapped until the window goes
        for (int i = 0; i < 5 && device.screen().contains("AppDialog name=hotkey"); i++) {
            device.step("tap deleteButton");
        }
        // Deleting the group empties the saved list.
        assertEquals(0, settings.getHotkeySlot("Ada", settings.getHotkeysIndex()).getGroupsCount());
        device.await(() -> !device.screen().contains("name=hotkeyGroup"));
    }

    @Test
    public void aHotkeysGroupNameOfTwoLettersNamesOneGroup() {
        Store.Character ada = store.addCharacter(store.addAccount("ada@example.com", "ada12345"), "Ada", 20, 1,
                store.getWorlds().get(0));
        ada.getCompletedQuests().add(5102);
        device.enterWorld("ada@example.com", "ada12345");
        device.step("tap inventoryButton");
        device.waitFor("ItemSlot name=itemSlot0 item={item_id: 1 ");
        device.step("tap backpackPanel/itemSlot1");
        device.step("tap setHotkeyButton");
        device.waitFor("Label name=countLabel text=\"5\"");
        device.step("tap miscButton");
        device.waitFor("AppDialog name=misc");
        device.step("wait 5");
        tapUncovered("hotkeySlot");
        device.waitFor("name=groupTextField");
        // typed letter by letter: "A", then "AB"
        device.step("type groupTextField AB");
        device.step("tap hotkey/closeButton");
        device.waitFor("name=hotkeyGroup");
        // Only one group exists after typing two letters, named by the whole text.
        assertEquals(1, device.context().getGame().getRules().getGroups().size);
        assertEquals("AB", device.context().getGame().getRules().getGroups().get(0).getName());
    }

    @Test
    public void depositToTheBankThenWithdraw() {
        device.enterWorld("demo@example.com", "demo1234");
        // Waiting for more than 10 entities lets the map fill in before walking, so the banker can
        // be reached.
        device.await(() -> device.context().getGame().getEntities().size > 10);
        // the banker (data/npcs.data NPC 14) stands at 5,6, out of reach from the spawn
        device.walkTo(5, 5);
        device.talkTo(5, 6, "name=bankItemPanel");
        device.step("tap backpackItemPanel/itemSlot2");
        device.step("tap depositItemButton");
        // the bank's panel comes before the backpack's
        device.await(() -> {
            String screen = device.screen();
            // The search is cut between the two panel names so the scroll counts only if it is in
            // the bank panel.
            return screen.substring(screen.indexOf("name=bankItemPanel"), screen.indexOf("name=backpackItemPanel"))
                    .contains("item={item_id: 3 count: 3");
        });
        // Slot 2 no longer holds the scrolls on the server.
        assertFalse(character.getItems().getBackpack().containsKey(2));
        // tapped until it is selected: a tap held through a slow frame counts as a long press
        for (int i = 0; i < 5 && device.screen().contains("name=withdrawButton text=\"Withdraw\" disabled"); i++) {
            device.step("tap bankItemPanel/itemSlot0");
        }
        device.step("tap withdrawButton");
        device.await(() -> character.getItems().getBank().isEmpty());
        // The scrolls return to backpack slot 2 with all 3 of them.
        device.waitFor("name=itemSlot2 item={item_id: 3 count: 3");
    }

    /**
     * Taps the named actor where the misc window leaves it uncovered: the window stands over the
     * middle of the controls, where new hotkeys and groups are placed.
     */
    private void tapUncovered(String name) {
        // Stages are searched in order, and the first one holding a visible point of the actor
        // wins.
        for (Stage stage : device.stages()) {
            Actor actor = stage.getRoot().findActor(name);
            // Points 4 units apart are tried row by row from the actor's bottom-left corner; a
            // null actor skips that stage.
            for (float y = 0; actor != null && y < actor.getHeight(); y += 4) {
                for (float x = 0; x < actor.getWidth(); x += 4) {
                    Vector2 at = actor.localToStageCoordinates(new Vector2(x, y));
                    // A hit test over touchable actors finds what a finger would land on at that
                    // point.
                    Actor hit = stage.hit(at.x, at.y, true);
                    // The point counts only if the hit falls on the actor itself or one of its
                    // children, not on the window over it.
                    if (hit != null && hit.isDescendantOf(actor)) {
                        at = stage.stageToScreenCoordinates(at);
                        device.tapAt(at.x, at.y);
                        return;
                    }
                }
            }
        }
        // No point of the actor was reachable on any stage.
        throw new AssertionError("No uncovered " + name + " on\n" + device.screen());
    }

    /**
     * Steps one frame at a time, at most 200 frames, and then returns the condition's last value,
     * so the caller's assertion fails if it never held.
     */
    private boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            device.step("wait 1");
        }
        return condition.getAsBoolean();
    }
}
