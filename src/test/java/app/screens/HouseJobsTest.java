package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.proto.HouseData.HouseResident.HousePermission;
import app.proto.Premium.Tier.PremiumState;

import device.Device;
import device.DeviceTest;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import server.AccountRecords;
import server.HouseService;
import server.Store;

/**
 * The house jobs, from the program's start against the stand-in servers. Map 1 holds two houses
 * (data/worlds.data): the Barn (2 beds) and the Cottage (1 bed), whose door is at 3,4 beside the
 * spawn. Fenna (level 20, premium, 1,000,000 gold) reaches them through the shop's houses button;
 * Bram is another account's character.
 */
public class HouseJobsTest extends DeviceTest {

    private static final long DAY = TimeUnit.DAYS.toSeconds(1);

    private Store.Character fenna;
    private Store.Character bram;
    private HouseService.House cottage;

    @Before
    public void start() throws Exception {
        startServers();
        fenna = store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0));
        fenna.getCompletedQuests().add(5102);
        fenna.setGold(1_000_000);
        store.getRecords().setPremium(account, new AccountRecords.Premium(PremiumState.GOLD,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + 30 * DAY));
        bram = store.addCharacter(store.addAccount("bram@example.com", "bram1234"), "Bram", 30, 1,
                store.getWorlds().get(0));
        cottage = store.getHouses().get(1);
        device = Device.start();
    }

    /** Enters the world and opens the houses window from the shop. */
    private String openHouses() {
        device.logIn("demo@example.com", "demo1234");
        // a premium account is offered to link its Discord login first
        device.step("tap linkDiscordCloseButton");
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        device.step("tap shopButton");
        device.waitFor("name=houseButton");
        device.step("tap houseButton");
        return device.waitFor("name=houseList");
    }

    /** Opens the Cottage's page, waiting for its auction or owner section. */
    private String openCottage(String section) {
        openHouses();
        device.step("tap Cottage");
        return device.waitFor("name=" + section);
    }

    /** Enters the world and waits until the map and the merchant beside the spawn show. */
    private void enterWorld() {
        device.logIn("demo@example.com", "demo1234");
        device.step("tap linkDiscordCloseButton");
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        device.await(() -> {
            for (app.entity.Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof app.entity.ActiveMount) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Uses a map cell until the condition holds: a tap walks to the cell, a tap on the cell the
     * walk goes to uses it.
     */
    private void useCell(int x, int y, BooleanSupplier done) {
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            device.tapCell(x, y);
            long end = System.currentTimeMillis() + 1000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                device.frame();
            }
        }
        device.await(done);
    }

    /** Enters the world and opens the house editor on the Cottage's cell 2,4, beside the spawn. */
    private void openEditor() {
        cottage.setOwner(fenna, 10 * DAY);
        enterWorld();
        useCell(2, 4, () -> device.screen().contains("name=modeSelectBox"));
        device.waitFor("name=modeSelectBox");
        // the chest, to build on the ground layer
        device.step("tap tileImage4");
        // the editor stands over the house: the player drags it aside by its title
        device.step("drag House editor 330 0");
    }

    private void mode(String mode) {
        device.step("tap modeSelectBox");
        device.step("tap " + mode);
        // the list fades out
        device.frames(30);
    }

    @Test
    public void editAHouse() {
        openEditor();
        app.proto.Body.Cell2 cell = app.proto.Body.Cell2.newBuilder().setX(2).setY(4).setZ(0).build();
        useCell(2, 4, () -> cottage.getLayout().containsKey(cell) && cottage.getLayout().get(cell).getGround() == 4);
        device.await(() -> device.context().getGame().getTileEntries().get(cell).getGround() == 4);
        mode("Demolish");
        useCell(2, 4, () -> cottage.getLayout().get(cell).getGround() == 0);
        mode("Organize");
        assertTrue(device.waitFor("name=houseVaultButton").contains("name=houseVaultButton text=\"Vault\" disabled"));
    }

    @Test
    public void depositToAndWithdrawFromTheHouseVault() {
        app.proto.Body.Cell2 cell = app.proto.Body.Cell2.newBuilder().setX(2).setY(4).setZ(0).build();
        // a chest stands in the Cottage
        cottage.getLayout().put(cell, app.proto.TileData.ActionDescriptor.newBuilder().setGround(4).build());
        openEditor();
        mode("Organize");
        // the chest, used while organizing, picks the house's vault
        useCell(2, 4, () -> device.context().getGame().getSelectedTile() != null);
        // the chest's mail window took the editor's place: the player closes it and opens the editor again
        device.waitFor("name=mail");
        device.step("tap mail/closeButton");
        useCell(1, 4, () -> device.screen().contains("name=modeSelectBox"));
        device.waitFor("name=modeSelectBox");
        device.step("drag House editor 330 0");
        mode("Organize");
        device.step("tap houseVaultButton");
        device.waitFor("name=vaultItemPanel");
        // the five apples go into the vault, and back
        device.step("tap backpackItemPanel/itemSlot1");
        device.step("tap depositItemButton");
        // the vault window shows the vault as the world answers it, after the move
        device.await(() -> cottage.getVault().size() == 1 && cottage.getVault().values().iterator().next().getItemId() == 2
                && device.context().getGame().getHouseOwnership().getVault().size == 1);
        assertTrue(fenna.getItems().getBackpack().values().stream().noneMatch(stack -> stack.getItemId() == 2));
        device.frames(30);
        device.step("tap vaultItemPanel/itemSlot0");
        device.step("tap withdrawButton");
        // the stack leaves the vault before it joins the backpack; the answer comes after both
        device.await(() -> cottage.getVault().isEmpty() && device.context().getGame().getHouseOwnership().getVault().size == 0);
        assertTrue(fenna.getItems().getBackpack().values().stream().anyMatch(stack -> stack.getItemId() == 2 && stack.getCount() == 5));
    }

    private void confirm(String button) {
        device.step("tap " + button);
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
    }

    @Test
    public void browseTheMapsHouses() {
        cottage.setOwner(bram, 10 * DAY);
        String screen = openHouses();
        // sorted by name: the Barn, then the Cottage
        assertTrue(screen.contains("name=houseList items=[id: 2 name { english: \"Barn\""));
        assertTrue(screen.indexOf("english: \"Cottage\"") > screen.indexOf("english: \"Barn\""));
    }

    @Test
    public void viewAnOwnedHouse() {
        cottage.setOwner(bram, 10 * DAY);
        cottage.getResidents().put("Fenna", List.of(HousePermission.ENTER_HOUSE));
        String screen = openCottage("ownerLabel");
        assertTrue(screen.contains("name=ownerLabel text=\"Bram\""));
        assertTrue(screen.contains("name=residentList items=[Fenna]"));
        assertTrue(screen.contains("name=bedsLabel text=\"1\""));
        assertTrue(screen.contains("name=rentCoinsLabel text=\"200\""));
        // not the owner: no rent, forfeit or residents to add
        assertTrue(!screen.contains("name=payRentTextButton"));
    }

    @Test
    public void bidOnAHouseThenCancelTheBid() {
        HouseService.House barn = store.getHouses().get(2);
        openHouses();
        // the Barn, the list's first row, opens with one tap
        device.step("tap Barn");
        device.waitFor("name=noBidsLabel");
        // the field starts at the least bid, 200,000 gold a bed
        confirm("bidTextButton");
        // the bidder is kept before the bid
        device.await(() -> barn.getBidder() == fenna && barn.getBid() == 400_000);
        assertEquals(600_000, fenna.getGold());
        device.waitFor("name=cancelBidTextButton");
        confirm("cancelBidTextButton");
        device.await(() -> barn.getBidder() == null);
        assertEquals(1_000_000, fenna.getGold());
        device.waitFor("name=noBidsLabel");
    }

    @Test
    public void aBidBelowTheCurrentOneIsRefused() {
        cottage.setBid(bram, 500_000, 3 * DAY);
        openCottage("bidCoinsLabel");
        // the field holds the least bid; the player types the current bid over it
        device.step("tap bidTextField");
        for (int i = 0; i < 6; i++) {
            device.press(android.view.KeyEvent.KEYCODE_DEL);
        }
        device.step("type bidTextField 500000");
        device.step("tap bidTextButton");
        // a tenth above the current bid at least
        device.waitFor("text=\"The bid must be at least 550,000 gold.\"");
        assertEquals(bram, cottage.getBidder());
        assertEquals(1_000_000, fenna.getGold());
    }

    @Test
    public void payTheRentThenForfeitTheHouse() {
        cottage.setOwner(fenna, 10 * DAY);
        store.addCoins(account, 500);
        openCottage("payRentTextButton");
        confirm("payRentTextButton");
        // a bed's rent, 200 coins, for another 30 days: the coins are taken before the rent runs on,
        // and the answer, which rebuilds the page, comes after both
        device.await(() -> cottage.getRentSeconds() > 39 * DAY
                && device.context().getGame().getHouseOwnership().getPendingRent() == null);
        assertEquals(300, account.getCoins());
        confirm("forfeitTextButton");
        device.await(() -> cottage.getOwner() == null);
        device.waitFor("name=noBidsLabel");
    }

    @Test
    public void addThenRemoveAResident() {
        cottage.setOwner(fenna, 10 * DAY);
        openCottage("addResidentTextButton");
        device.step("tap Add resident");
        device.waitFor("name=addResidentTextField");
        device.step("type addResidentTextField Bram");
        device.step("tap useVaultPermissionCheckBox");
        device.step("tap addResidentTextButton");
        device.await(() -> cottage.getResidents().containsKey("Bram"));
        assertEquals(List.of(HousePermission.ENTER_HOUSE, HousePermission.VAULT), cottage.getResidents().get("Bram"));
        // the add window took the house page's place: the player opens the page again
        device.step("tap shopButton");
        if (!device.screen().contains("name=houseButton")) {
            device.step("tap shopButton");
        }
        device.waitFor("name=houseButton");
        device.step("tap houseButton");
        device.waitFor("name=houseList");
        device.step("tap Cottage");
        device.waitFor("name=residentList items=[Bram] selected=0");
        // the page showed what the client kept; the world's answer to the visit rebuilds it
        device.await(() -> device.context().getGame().getHouseOwnership().getPendingVisits().isEmpty());
        // the page grew below the screen's edge when its owner section came: the player drags it up by its title
        device.step("drag House 0 -120");
        device.step("tap removeResidentTextButton");
        device.await(() -> cottage.getResidents().isEmpty());
        assertNull(cottage.getResidents().get("Bram"));
    }
}
