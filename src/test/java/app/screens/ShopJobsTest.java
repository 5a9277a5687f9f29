package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.ui3.EnergyFixButton;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import device.Device;
import device.DeviceTest;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The NPC shop jobs, from the program's start against the stand-in servers: the merchant (data/npcs.data
 * NPC 1) stands at 2,3 beside the player entering at 3,3 and sells apples for 3 gold and teleport
 * scrolls for 50.
 */
public class ShopJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        startServers();
        character = store.addCharacter(account, "Fenna", 2, 1, store.getWorlds().get(0));
        character.setGold(20);
        device = Device.start();
    }

    /**
     * Logs in, enters the world and taps the merchant, waiting until its shop shows.
     */
    private String openShop() {
        return openNpc(2, 3, "name=itemList");
    }

    /**
     * Logs in, enters the world and taps the NPC standing on that cell (data/npcs.data,
     * ShopService.PLACEMENTS), waiting until its panel shows the text. The world sends the NPCs one
     * by one: the tap waits for that one.
     */
    private String openNpc(int x, int y, String text) {
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> {
            for (Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof ActiveMount && entity.getCell().getX() == x && entity.getCell().getY() == y) {
                    return true;
                }
            }
            return false;
        });
        device.tapCell(x, y);
        return device.waitFor(text);
    }

    private Actor lootWindowsSellButton() {
        for (Stage stage : device.stages()) {
            for (Actor actor : stage.getRoot().getChildren()) {
                Actor found = actor instanceof Group ? ((Group) actor).findActor("sellLootButton") : null;
                if (found instanceof EnergyFixButton) {
                    return found;
                }
            }
        }
        throw new AssertionError("No loot window on\n" + device.screen());
    }

    private String line(String screen, String name) {
        int at = screen.indexOf("name=" + name);
        return screen.substring(at, screen.indexOf('\n', at));
    }

    @Test
    public void buyApplesFromTheMerchant() {
        openShop();
        device.step("tap Apple");
        device.step("tap buyButton");
        device.await(() -> character.getGold() == 17);
        assertEquals(6, character.getItems().getBackpack().get(1).getCount());
        device.waitFor("name=playerGoldLabel text=\"17\"");
    }

    @Test
    public void buyAFireworkForGoldAndApples() {
        openShop();
        String screen = device.step("tap Firework");
        assertTrue(screen.contains("name=costGoldLabel text=\"10x1 = 10\""));
        device.step("tap buyButton");
        device.await(() -> character.getGold() == 10);
        assertEquals(3, character.getItems().getBackpack().get(1).getCount());
        device.waitFor("name=playerGoldLabel text=\"10\"");
    }

    @Test
    public void tooLittleGoldForATeleportScroll() {
        openShop();
        String screen = device.step("tap Teleport Scroll");
        // the price is shown beside the gold the character has, and buying is off
        assertTrue(screen.contains("name=costGoldLabel text=\"50x1 = 50\""));
        assertTrue(line(screen, "buyButton").contains("disabled"));
        device.step("tap buyButton");
        device.frames(60);
        assertEquals(20, character.getGold());
    }

    @Test
    public void sellLootToTheMerchant() {
        character.getItems().getLoot().put(0, ItemStack.newBuilder().setItemId(1).setCount(1).setSlot(0).setInstanceId(0).build());
        character.getItems().getLoot().put(1, ItemStack.newBuilder().setItemId(3).setCount(3).setSlot(1).setInstanceId(1).build());
        openShop();
        device.step("tap sellLootButton");
        // the loot's value in the item data: a sword for 25, three teleport scrolls for 10 each
        device.waitFor("text=\"55\"");
        device.step("tap lootItemPanel/itemSlot0");
        // the loot window's, not the shop's button of that name
        device.dragActor(lootWindowsSellButton(), 0, 0);
        // the world's answer, the items as they now stand, ends the sale
        device.await(() -> character.getGold() == 45 && device.context().getGame().getPendingSale() == null);
        device.step("tap sellAllLootButton");
        device.await(() -> character.getGold() == 75);
        assertTrue(character.getItems().getLoot().isEmpty());
    }

    @Test
    public void sellAllLeavesALockedStackOutOfItsGold() {
        character.getItems().getLoot().put(0, ItemStack.newBuilder().setItemId(1).setCount(1).setSlot(0).setInstanceId(0).build());
        character.getItems().getLoot().put(1, ItemStack.newBuilder().setItemId(3).setCount(3).setSlot(1).setInstanceId(1)
                .setAttributes(ItemAttributes.newBuilder().setLocked(true)).build());
        openShop();
        device.step("tap sellLootButton");
        // the sword's 25, without the three locked teleport scrolls
        String screen = device.waitFor("text=\"25\"");
        assertFalse(screen.contains("text=\"55\""));
        device.step("tap sellAllLootButton");
        device.await(() -> character.getGold() == 45);
        assertEquals(3, character.getItems().getLoot().get(1).getCount());
    }

    @Test
    public void learnASpellAtTheWizard() {
        // the first quest done opens the misc window, whence the player leaves the world
        character.getCompletedQuests().add(5102);
        openNpc(1, 1, "name=spellList");
        // heal and fireball are known from the start
        device.step("tap Light");
        device.step("tap buyButton");
        device.waitFor("name=playerGoldLabel text=\"Player gold: 0\"");
        assertEquals(0, character.getGold());
        // the world tells the spells learned on entering it: Light is known there now
        device.step("tap closeButton");
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        device.waitFor("name=logoutButton");
        device.step("tap logoutButton");
        device.waitFor("screen CharacterListScreen");
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        device.await(() -> device.context().getGame().getLearnedSpells().contains(3));
    }

    @Test
    public void buyAMountAnOutfitAndAPetForGold() {
        character.setGold(1000);
        openNpc(1, 5, "name=mountList");
        device.step("tap Horse");
        device.step("tap buyButton");
        device.await(() -> character.getLooks().getMounts().contains(1));
        device.step("tap closeButton");
        device.tapCell(2, 5);
        device.waitFor("name=outfitList");
        device.step("tap Knight");
        device.step("tap buyButton");
        device.await(() -> character.getGold() == 200);
        device.step("tap closeButton");
        // the pet seller stands at 6,5, out of reach from the spawn; the walk ends on 5,5 with no
        // step left under way (app.world.WorldStage), so the tap finds the seller's cell
        device.walkTo(5, 5);
        device.tapCell(6, 5);
        device.waitFor("name=petList");
        device.step("tap Cat");
        device.step("tap buyButton");
        device.await(() -> character.getLooks().getPets().contains(1));
        assertEquals(0, character.getGold());
    }

    @Test
    public void buyAnAddonAtTheTailor() {
        character.setGold(150);
        openNpc(1, 3, "name=addonList");
        device.step("tap Scarf");
        device.step("tap buyButton");
        device.await(() -> character.getLooks().getAddons().contains(5));
        assertEquals(0, character.getGold());
    }

    @Test
    public void raiseAndLowerAnAttributeAtTheBlacksmith() {
        character.setGold(10_000);
        openNpc(2, 1, "name=upgradableItemsPanel");
        device.step("tap upgradableItemsPanel/itemSlot0");
        // the raise costs 10,000 gold and two apples
        device.waitFor("name=upgradeGoldLabel text=\"10,000\"");
        device.step("tap upgradeButton");
        // the sword's upgrades (none yet) plus 5 make more than the character's level 2: asked first
        device.waitFor("text=\"Upgrade anyway? This item's upgrades count in full from level 5, and you are level 2;"
                + " one more upgrade counts for every 10 levels above level 1000.\"");
        device.step("tap confirmButton");
        device.await(() -> character.getItems().getBackpack().get(0).getAttributes().getUpgrades().getAttack() == 1);
        assertEquals(0, character.getGold());
        assertEquals(3, character.getItems().getBackpack().get(1).getCount());
        device.waitFor("attack: 1");
        device.step("tap downgradeButton");
        device.step("tap confirmButton");
        device.await(() -> character.getItems().getBackpack().get(0).getAttributes().getUpgrades().getAttack() == 0);
    }

    @Test
    public void repairAnItemsEnergyAtTheBlacksmith() {
        Map<Integer, ItemStack> backpack = character.getItems().getBackpack();
        backpack.put(0, backpack.get(0).toBuilder().setAttributes(ItemAttributes.newBuilder().setUsedEnergy(40)).build());
        openNpc(2, 1, "name=upgradableItemsPanel");
        device.step("tap upgradableItemsPanel/itemSlot0");
        // a common sword of level 100: 10 gold
        device.waitFor("name=fixEnergyGoldLabel text=\"10\"");
        device.step("tap fixEnergyWithGoldButton");
        device.await(() -> backpack.get(0).getAttributes().getUsedEnergy() == 0);
        assertEquals(10, character.getGold());
    }

    @Test
    public void upgradeAnItemWithAHerbAtTheHerbalist() {
        character.setGold(1000);
        Map<Integer, ItemStack> backpack = character.getItems().getBackpack();
        backpack.put(1, backpack.get(0).toBuilder().setSlot(1).setInstanceId(1).build());
        backpack.put(2, ItemStack.newBuilder().setItemId(6).setCount(2).setSlot(2).setInstanceId(2).build());
        openNpc(1, 2, "name=herbItemsPanel");
        device.step("tap upgradableItemsPanel/itemSlot1");
        device.step("tap herbItemsPanel/itemSlot2");
        device.waitFor("name=goldLabel text=\"1,000\"");
        device.step("tap upgradeButton");
        // the herb is taken last
        device.await(() -> backpack.get(2).getCount() == 1);
        assertEquals(100, backpack.get(1).getAttributes().getStats().getLevel());
        assertEquals(0, character.getGold());
    }

    @Test
    public void upgradeAndResetAnItemAtTheBlesser() {
        character.setGold(2500);
        Map<Integer, ItemStack> backpack = character.getItems().getBackpack();
        backpack.put(1, backpack.get(0).toBuilder().setSlot(1).setInstanceId(1).build());
        backpack.put(2, backpack.get(0).toBuilder().setSlot(2).setInstanceId(2).build());
        openNpc(3, 1, "name=sacrificeItemsPanel");
        device.step("tap upgradeItemsPanel/itemSlot1");
        device.step("tap sacrificeItemsPanel/itemSlot2");
        // a common sword's first level: its value 25 × 100
        device.waitFor("name=goldLabel text=\"2,500\"");
        device.step("tap upgradeButton");
        device.step("tap confirmButton");
        device.await(() -> backpack.get(1).getAttributes().getLevel().getValue() == 1);
        assertEquals(0, character.getGold());
        assertTrue(!backpack.containsKey(2));
        // the item stays selected
        device.waitFor("value: 1");
        device.step("tap resetButton");
        device.waitFor("text=\"Reset this item to level 0? It loses levels worth 2,500 gold.\"");
        device.step("tap confirmButton");
        device.await(() -> backpack.get(1).getAttributes().getLevel().getValue() == 0);
    }

    @Test
    public void takeATaskAndReadTheTaskLog() {
        // the first quest done opens the task log's button
        character.getCompletedQuests().add(5102);
        openNpc(4, 5, "text=\"Herb Gathering (1)\"");
        device.step("tap targetImageButton");
        // the task's progress starts, and its card leaves the task giver's list
        device.await(() -> device.context().getGame().getSceneMap().containsKey(3));
        assertEquals(0, device.context().getGame().getSceneMap().get(3).getState().getItemsCount());
        device.frames(30);
        assertTrue(!device.screen().contains("Herb Gathering"));
        // the task log lists the task taken
        device.step("tap closeButton");
        // the window buttons show while a window is open; the containers' is low in their column
        device.openContainer("taskButton");
        device.waitFor("name=taskList items=[Herb Gathering]");
    }

    @Test
    public void travelWithTheTraveler() {
        openNpc(3, 5, "text=\"East Gate\"");
        device.step("tap East Gate");
        // the East Gate's route leads to 6,4 (TravelService)
        device.await(() -> device.context().getGame().getPosition().getX() == 6
                && device.context().getGame().getPosition().getY() == 4);
    }
}
