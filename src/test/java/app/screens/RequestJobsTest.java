package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages;

import android.content.Context;

import app.proto.Body.BodyPart.Direction;
import app.proto.ClientMessage;
import app.proto.EventRequest;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/**
 * The requests that the stand-in world answers so that the client's pending request ends, from the
 * program's start: a second try of each works too. Fenna is a level-100 knight who carries a
 * sword, five apples, three teleport scrolls, a knight helmet and a rat card.
 */
public class RequestJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(100);
    }

    /** Enters the world and waits until the NPCs stand on the map. */
    private void enterWorld() {
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> {
            for (Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof ActiveMount) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void repairEnergyWithCoinsTwice() {
        store.addCoins(account, 10);
        Map<Integer, ItemStack> backpack = character.getItems().getBackpack();
        backpack.put(0, backpack.get(0).toBuilder().setAttributes(ItemAttributes.newBuilder().setUsedEnergy(40)).build());
        backpack.put(3, backpack.get(0).toBuilder().setSlot(3).setInstanceId(3).build());
        enterWorld();
        device.talkTo(2, 1, "name=upgradableItemsPanel");
        for (int slot = 0; slot < 2; slot++) {
            device.step("tap upgradableItemsPanel/itemSlot" + slot * 3);
            // a common sword without damage: one coin
            device.waitFor("name=fixEnergyShopCoinsLabel text=\"1\"");
            device.step("tap fixEnergyWithShopCoinsButton");
            device.step("tap confirmButton");
            // the world's answer, the items as they now stand, ends the request
            device.waitFor("slot: " + slot * 3 + " attributes { } instance_id");
        }
        assertEquals(8, account.getCoins());
    }

    /** Opens the shop's window by its button. */
    private void openShop(String button) {
        device.step("tap shopButton");
        device.waitFor("name=" + button);
        device.step("tap " + button);
    }

    private void buyTheGlow() {
        device.step("tap changeAuraTextButton");
        device.step("tap confirmButton");
    }

    @Test
    public void anAuraRefusedThenBoughtAndAPetRenamedTwice() {
        store.addCoins(account, 450);
        character.getLooks().getPets().add(2);
        enterWorld();
        openShop("player_cosmeticButton");
        device.waitFor("name=auraSelectBox");
        device.step("tap auraSelectBox");
        device.step("tap Glow");
        device.frames(30);
        // the coins went elsewhere meanwhile: the world refuses the glow's 50 and answers
        store.spendCoins(account, 450);
        buyTheGlow();
        device.waitFor("text=\"Not possible.\"");
        store.addCoins(account, 450);
        buyTheGlow();
        device.await(() -> device.context().getGame().getPlayer().getAppearance().getAuraId() == 1);
        assertEquals(1, character.getLooks().getAppearance().getAuraId());
        device.step("tap closeButton");
        device.openContainer("petButton");
        device.waitFor("name=petList items=[id: 2 ");
        device.step("tap selectButton");
        // the pet shop reads the pet that the world has sent, after keeping it summoned
        device.await(() -> character.getLooks().getActivePet() == 2
                && new app.ui.ZoneCollector().collectZoneItems(device.context().getGame()).notEmpty());
        device.step("tap pets/closeButton");
        device.step("tap containers/closeButton");
        openShop("pet_cosmeticButton");
        // the name field shows the pet's name as the world last told it; a tap on it selects it
        String shown = "";
        for (String name : new String[] {"Hoot", "Hooter"}) {
            device.waitFor("name=petNameTextField text=\"" + shown + "\"");
            device.step("type petNameTextField " + name);
            device.step("tap changePetNameTextButton");
            device.step("tap confirmButton");
            device.await(() -> name.equals(character.getLooks().getPetNames().get(2)));
            shown = name;
        }
    }

    @Test
    public void saveAnOutfitAndItsColoursTwice() {
        character.getLooks().getOutfits().add(2);
        enterWorld();
        // the citizen with its secondary colour the palette's first, then the knight: the world
        // sends the player its look, drawn in mount 0's colour layers
        for (int look = 1; look <= 2; look++) {
            device.openContainer("clothingButton");
            device.waitFor("AppDialog name=clothing");
            device.step("tap outfitsButton");
            device.waitFor("name=nameLabel text=\"Citizen\"");
            if (look == 1) {
                device.step("tap layersSelectBox");
                device.step("tap Secondary");
                device.frames(30);
                device.step("tap colorSwatch");
            } else {
                device.step("tap nextButton");
            }
            device.step("tap saveButton");
            int worn = look;
            device.await(() -> device.context().getGame().getPlayer().getAppearance().getColorPart().getLookType() == worn);
            // the inventory button stays checked when the outfit window closes: a tap unchecks it
            device.step("tap inventoryButton");
        }
        assertEquals(0, device.context().getGame().getPlayer().getAppearance().getColorPart().getSecondary());
    }

    @Test
    public void placeBuyOffersPricedInCoinsTwice() {
        store.addCoins(account, 100);
        character.setGold(100_000);
        character.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(8).setSlot(0).setInstanceId(0).build());
        MarketJobsTest.openMarket(device);
        device.step("tap buySellButton");
        device.step("type nameTextField app");
        device.step("tap Apple (8)");
        // four apples at 6 coins each, the tax in gold: 24 coins held each time
        for (int offers = 1; offers <= 2; offers++) {
            device.waitFor("name=newOfferButton");
            device.step("tap newOfferButton");
            device.step("tap continueButton");
            device.step("tap coinTypeSelectBox");
            device.step("tap Shop coins");
            for (String field : new String[] {"amountTextField 4", "pricePerUnitTextField 6"}) {
                device.step("tap " + field.split(" ")[0]);
                device.step("press DEL");
                device.step("press DEL");
                device.step("type " + field);
            }
            device.step("tap confirmOfferButton");
            device.step("tap confirmButton");
            if (offers == 1) {
                // a coin is worth far more than an apple: the low value warning, turned off for 30 s
                device.waitFor("text=\"Disable low value transaction detector: 30\"");
                device.step("tap dismissButton");
                device.step("tap confirmOfferButton");
                device.step("tap confirmButton");
            }
            int placed = offers;
            device.await(() -> device.context().getGame().getMarket().getPlayerEntry().getEntriesCount() == placed);
        }
        assertEquals(52, account.getCoins());
        assertEquals(6, device.context().getGame().getMarket().getPlayerEntry().getEntries(1).getCoinPrice());
    }

    @Test
    public void deliverFromTheTaskPanelTwice() {
        // the task master (data/npcs.data NPC 15, at 3,6) offers its task once done: Fenna did it
        character.getCompletedQuests().add(4);
        character.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(8).setSlot(0).setInstanceId(0).build());
        enterWorld();
        device.walkTo(2, 4);
        device.talkTo(3, 6, "text=\"Apple Delivery (1)\"");
        device.step("tap targetImageButton");
        device.await(() -> !character.getCompletedQuests().contains(4));
        // three of the backpack's apples, from the inventory
        device.step("tap task_giver/closeButton");
        device.step("tap inventoryButton");
        device.step("tap backpackPanel/itemSlot1");
        device.step("tap deliverItemButton");
        device.await(() -> character.getCompletedQuests().contains(4));
        device.step("tap inventory/closeButton");
        // done, the task taken last heads the list and opens the task's panel: taken again there,
        // its apples come from the bank
        device.talkTo(3, 6, "text=\"Apple Delivery (1)\"");
        device.step("tap targetImageButton");
        for (int left = 5; left >= 2; left -= 3) {
            for (String button : new String[] {"getTaskButton text=\"Get task\"", "deliverButton text=\"Deliver\""}) {
                device.await(() -> !device.screen().contains("name=" + button + " disabled"));
                device.step("tap " + button.split(" ")[0]);
            }
            int bank = left;
            device.await(() -> character.getCompletedQuests().contains(4) && character.getItems().getBank().get(0).getCount() == bank);
        }
    }

    @Test
    public void watchTheOpportunisticAdTwice() {
        enterWorld();
        // ten seconds still on the sanctuary floor, a protection zone, offer the ad
        device.walkTo(6, 4);
        for (int points = 1; points <= 2; points++) {
            device.waitFor("name=opportunisticRewardedAdButton");
            device.step("tap opportunisticRewardedAdButton");
            int gained = points;
            device.await(() -> device.context().getGame().getAdPoints() == gained);
        }
        assertEquals(2, store.getAdPoints(character));
    }

    @Test
    public void autoSwapPlacesWithATappedPlayer() throws Exception {
        // the swap, learned at the wizard; auto swap is on from the start
        store.getSpells(character).getLearned().add(81);
        Store.Account other = store.addAccount("brand@example.com", "brand123");
        store.addCharacter(other, "Brand", 1, 1, store.getWorlds().get(0));
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("touchpadType", "NONE").putBoolean("lockMonsterTarget", false).commit();
        enterWorld();
        OtherPlayer brand = new OtherPlayer();
        brand.start("brand@example.com", "brand123", "Brand");
        brand.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                .addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        device.await(() -> device.context().getGame().getEntities().containsKey(other.getId())
                && device.context().getGame().getEntities().get(other.getId()).getCell().getX() == 4);
        device.step("tap targetPlayersButton");
        device.tapCell(4, 3);
        // the two change places
        device.await(() -> device.context().getGame().getPosition().getX() == 4);
        device.await(() -> device.context().getGame().getEntities().get(other.getId()).getCell().getX() == 3);
        brand.close();
    }

    @Test
    public void sortTheLootTwice() {
        Map<Integer, ItemStack> loot = character.getItems().getLoot();
        loot.put(0, ItemStack.newBuilder().setItemId(1).setCount(1).setSlot(0).setInstanceId(0).build());
        loot.put(1, ItemStack.newBuilder().setItemId(2).setCount(5).setSlot(1).setInstanceId(1).build());
        enterWorld();
        device.step("tap inventoryButton");
        device.waitFor("name=lootPanel");
        // food first: the apples; then equipment: the sword
        for (String category : new String[] {"Food", "Equipment"}) {
            device.step("tap sortButton");
            device.waitFor(category);
            device.step("tap " + category);
            int first = category.equals("Food") ? 2 : 1;
            device.await(() -> loot.get(0).getItemId() == first
                    && device.context().getGame().getLootCounter().get(0).getItemId() == first);
        }
    }

    @Test
    public void talkToTheElderAndAnswerTwice() {
        enterWorld();
        // the elder (data/npcs.data NPC 16) stands by the east wall at 7,5 and talks within two cells
        device.walkTo(6, 4);
        device.talkTo(7, 5, "AppDialog name=npc");
        device.waitFor("text=\"Welcome to the village, traveller.\"");
        device.waitFor("name=speechList items=[Tell me about the village., Goodbye.]");
        device.step("tap Tell me about the village.");
        device.waitFor("text=\"It was built by the river long ago.\"");
        device.step("tap Goodbye.");
        device.waitFor("text=\"Farewell, and mind the wolf.\"");
    }

    @Test
    public void activateThenContributeToAServerBoost() {
        store.addCoins(account, 1200);
        enterWorld();
        openShop("server_boostButton");
        device.waitFor("name=boostList");
        device.step("tap Experience 30 percent");
        device.waitFor("name=buyServerBoostButton");
        device.step("tap buyServerBoostButton");
        device.step("tap confirmButton");
        // the world answers with the boosts: the experience boost runs
        device.waitFor("name=activeLabel text=\"Yes\"");
        assertEquals(700, account.getCoins());
        device.step("drag contributionShopCoinsSlider 60 0");
        device.step("tap contributeButton");
        device.step("tap confirmButton");
        device.await(() -> device.context().getGame().getServerState().getBoostInfo().getPlayerContributionsCount() == 1);
        assertEquals(700 - device.context().getGame().getServerState().getBoostInfo().getPlayerContributions(0).getAmount(),
                account.getCoins());
    }
}
