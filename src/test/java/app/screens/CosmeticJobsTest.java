package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import app.proto.AppearanceData.AppearanceSpec;
import app.proto.BoostProtocol.BoostType;
import app.proto.BoostProtocol.PlayerBoost.BoostKey;
import app.proto.AppearanceData.LightSpec.WorldRegion;
import app.proto.AppearanceData.PetColorTable.PetColor;

import server.ServerBoosts;
import server.Store;

/**
 * The outfit, mount, pet, cosmetic and boost jobs, from the program's start against the stand-in
 * servers. Fenna (level 100, the first quest done) reaches them through the containers window and
 * the shop.
 */
public class CosmeticJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(100);
    }

    private void enterWorld() {
        device.enterWorld("demo@example.com", "demo1234");
    }

    /** Enters the world and opens a window of the containers window by its button. */
    private String openContainer(String button) {
        enterWorld();
        return device.openContainer(button);
    }

    @Test
    public void changeClothesThenOutfitAndColours() {
        AppearanceSpec worn = character.getLooks().getAppearance();
        openContainer("clothingButton");
        device.waitFor("AppDialog name=clothing");
        device.step("tap hairRightButton");
        device.step("tap saveButton");
        device.await(() -> !character.getLooks().getAppearance().getOutfit().equals(worn.getOutfit()));
        // the outfits: the citizen is owned, the knight is not
        device.step("tap clothingButton");
        device.waitFor("AppDialog name=clothing");
        device.step("tap outfitsButton");
        device.waitFor("name=nameLabel text=\"Citizen\"");
        device.step("tap nextButton");
        assertTrue(device.waitFor("name=nameLabel text=\"Knight\"").contains("name=saveButton text=\"Locked\" disabled"));
        device.step("tap previousButton");
        device.waitFor("name=nameLabel text=\"Citizen\"");
        device.step("tap layersSelectBox");
        device.step("tap Secondary");
        // the list fades out
        device.frames(30);
        device.step("tap colorSwatch");
        device.step("tap saveButton");
        device.await(() -> character.getLooks().getAppearance().getCreature());
        assertEquals(1, character.getLooks().getAppearance().getColorPart().getLookType());
        assertEquals(0, character.getLooks().getAppearance().getColorPart().getSecondary());
    }

    private void openMountShop() {
        enterWorld();
        device.step("tap shopButton");
        device.waitFor("name=mount_shopButton");
        device.step("tap mount_shopButton");
        device.waitFor("name=mountList items=[Camel]");
        device.step("tap Camel");
        device.step("tap buyButton");
    }

    @Test
    public void buyAMountWithCoins() {
        store.addCoins(account, 250);
        openMountShop();
        device.step("tap confirmButton");
        // the camel costs 200 coins, taken from the store's balance before the camel is owned
        device.await(() -> character.getLooks().getMounts().contains(2));
        assertEquals(50, account.getCoins());
    }

    @Test
    public void aPurchaseWithTooFewCoinsShowsNotEnoughCoins() {
        store.addCoins(account, 150);
        openMountShop();
        device.step("tap confirmButton");
        assertTrue(device.waitFor("name=noShopCoinsDialog").contains("name=noCoinsLabel text=\"You need 200 coins.\""));
        assertEquals(150, account.getCoins());
    }

    @Test
    public void rideAnOwnedMountThenDismount() {
        character.getLooks().getMounts().add(2);
        openContainer("mountButton");
        // the one owned mount is selected
        device.waitFor("name=mountList items=[id: 2 ");
        device.step("tap selectButton");
        // the client learns of the ride from the look that the world sends after keeping it
        device.await(() -> character.getLooks().getAppearance().getMount() == 2
                && device.context().getGame().getPlayer().getMountId() == 2);
        // the player is drawn riding; selecting the ridden mount again dismounts
        device.frames(30);
        device.step("tap selectButton");
        device.await(() -> !character.getLooks().getAppearance().hasMount());
    }

    @Test
    public void buyANameColourWithCoins() {
        store.addCoins(account, 250);
        enterWorld();
        device.step("tap shopButton");
        device.waitFor("name=player_cosmeticButton");
        device.step("tap player_cosmeticButton");
        device.waitFor("name=nameColorSelectBox");
        device.step("tap nameColorSelectBox");
        device.step("tap Pink");
        // the list fades out
        device.frames(30);
        device.step("tap changeNameColorTextButton");
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
        // a name colour costs 200 coins, taken from the store's balance before the colour is owned
        device.await(() -> character.getLooks().getNameColors().contains(PetColor.PINK_VALUE));
        assertEquals(java.util.Set.of(PetColor.PINK_VALUE), character.getLooks().getNameColors());
        assertEquals(50, account.getCoins());
    }

    @Test
    public void buyAPetWithCoins() {
        store.addCoins(account, 250);
        enterWorld();
        device.step("tap shopButton");
        device.waitFor("name=pet_shopButton");
        device.step("tap pet_shopButton");
        device.waitFor("name=petList items=[Owl]");
        device.step("tap Owl");
        device.step("tap buyButton");
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
        // the owl costs 150 coins, taken from the store's balance before the owl is owned
        device.await(() -> character.getLooks().getPets().contains(2));
        assertEquals(100, account.getCoins());
    }

    @Test
    public void buyAnAddonWithCoins() {
        store.addCoins(account, 250);
        enterWorld();
        device.step("tap shopButton");
        device.waitFor("name=clothing_shopButton");
        device.step("tap clothing_shopButton");
        device.waitFor("name=addonList items=[Hat] selected=0");
        device.step("tap buyButton");
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
        // the hat costs 100 coins, taken from the store's balance before the hat is owned
        device.await(() -> character.getLooks().getAddons().contains(1));
        assertEquals(150, account.getCoins());
    }

    /** Summons the one owned pet, the owl, which then stands on the map. */
    private void summonOwl() {
        character.getLooks().getPets().add(2);
        openContainer("petButton");
        // the one owned pet is selected
        device.waitFor("name=petList items=[id: 2 ");
        device.step("tap selectButton");
        // the client sees the pet once the world has sent it, after keeping it summoned
        device.await(() -> character.getLooks().getActivePet() == 2
                && new app.ui.ZoneCollector().collectZoneItems(device.context().getGame()).notEmpty());
        device.frames(30);
    }

    @Test
    public void summonAnOwnedPetThenDismiss() {
        summonOwl();
        device.step("tap selectButton");
        device.await(() -> character.getLooks().getActivePet() == 0);
    }

    /** Opens the shop's window by its button. */
    private void openShop(String button) {
        device.step("tap shopButton");
        device.waitFor("name=" + button);
        device.step("tap " + button);
    }

    @Test
    public void renameAPetAndItsNameColour() {
        store.addCoins(account, 450);
        summonOwl();
        device.step("tap pets/closeButton");
        device.step("tap containers/closeButton");
        openShop("pet_cosmeticButton");
        device.waitFor("name=petSelectBox");
        device.step("type petNameTextField Hoot");
        device.step("tap changePetNameTextButton");
        device.step("tap confirmButton");
        // a new name costs 200 coins, taken from the store's balance
        device.await(() -> "Hoot".equals(character.getLooks().getPetNames().get(2)));
        assertEquals(250, account.getCoins());
        device.step("tap petNameColorSelectBox");
        device.step("tap Pink");
        device.frames(30);
        device.step("tap changePetNameColorTextButton");
        device.step("tap confirmButton");
        device.await(() -> character.getLooks().getPetColors().get(2) == PetColor.PINK);
        assertEquals(50, account.getCoins());
    }

    @Test
    public void buyALightColourWithCoins() {
        store.addCoins(account, 250);
        enterWorld();
        openShop("player_cosmeticButton");
        device.waitFor("name=lightColorSelectBox");
        device.step("tap lightColorSelectBox");
        device.step("tap Blue");
        device.frames(30);
        device.step("tap changeLightColorTextButton");
        device.step("tap confirmButton");
        // a light colour costs 100 coins, taken from the store's balance
        device.await(() -> character.getLooks().getAppearance().getLightColor() == WorldRegion.BLUE);
        assertEquals(150, account.getCoins());
    }

    @Test
    public void buyAnAuraWithCoins() {
        store.addCoins(account, 250);
        enterWorld();
        openShop("player_cosmeticButton");
        device.waitFor("name=auraSelectBox");
        device.step("tap auraSelectBox");
        device.step("tap Glow");
        device.frames(30);
        device.step("tap changeAuraTextButton");
        device.step("tap confirmButton");
        // the glow costs 50 coins, taken from the store's balance
        device.await(() -> character.getLooks().getAppearance().getAuraId() == 1);
        assertEquals(200, account.getCoins());
    }

    @Test
    public void buyAnOutfitWithCoins() {
        store.addCoins(account, 350);
        enterWorld();
        openShop("outfit_shopButton");
        device.waitFor("name=outfitList items=[Noble]");
        device.step("tap Noble");
        device.step("tap buyButton");
        device.step("tap confirmButton");
        // the noble's outfit costs 300 coins, taken from the store's balance
        device.await(() -> account.getCoins() == 50);
    }

    @Test
    public void buyAPlayerBoost() {
        store.addCoins(account, 250_000);
        openContainer("player_boostButton");
        device.waitFor("name=playerBoostList");
        device.step("tap Experience 30 percent");
        device.step("tap buyPlayerBoostButton");
        long bought = System.currentTimeMillis();
        device.step("tap confirmButton");
        // at level 100 the first experience boost costs 200,000 coins and runs as many seconds
        device.await(() -> account.getCoins() == 50_000);
        assertTrue(store.getPlayerBoosts(character).getUntil(BoostKey.EXPERIENCE_30_PERCENT) > System.currentTimeMillis());
        String until = textOf(device.step("wait 1"), "activeUntilLabel");
        assertTrue(until, readsTimeBetween(until, "yyyy-MM-dd HH:mm", bought - 1000 + 200_000_000L,
                System.currentTimeMillis() + 200_000_000L));
    }

    /** Opens the server boosts and asks to activate or extend the experience boost. */
    private void openServerBoosts() {
        enterWorld();
        openShop("server_boostButton");
        device.waitFor("name=boostList");
        device.step("tap Experience 30 percent");
    }

    @Test
    public void activateAServerBoost() {
        store.addCoins(account, 600);
        openServerBoosts();
        device.waitFor("name=buyServerBoostButton");
        device.step("tap buyServerBoostButton");
        device.step("tap confirmButton");
        // the experience boost costs 500 coins and runs an hour on the world
        device.await(() -> account.getCoins() == 100);
        assertTrue(boosts().getUntil(BoostType.EXPERIENCE_30_PERCENT) > System.currentTimeMillis());
    }

    private ServerBoosts.WorldBoosts boosts() {
        return store.getServerBoosts(store.getWorlds().get(0));
    }

    @Test
    public void extendARunningServerBoost() {
        store.addCoins(account, 600);
        long set = System.currentTimeMillis();
        long until = set + 60_000;
        boosts().setUntil(BoostType.EXPERIENCE_30_PERCENT, until);
        openServerBoosts();
        // the running boost shows when it ends: the seconds it has left, counted from now
        String boost = device.waitFor("name=activeLabel text=\"Yes\"");
        assertTrue(boost.contains("text=\"Extend\""));
        assertTrue(boost, readsTimeBetween(textOf(boost, "activeUntilLabel"), "yyyy-MM-dd HH:mm", until - 2000,
                until + System.currentTimeMillis() - set));
        device.step("tap buyServerBoostButton");
        device.step("tap confirmButton");
        device.await(() -> account.getCoins() == 100);
        assertTrue(boosts().getUntil(BoostType.EXPERIENCE_30_PERCENT) >= until + 3_600_000);
    }

    @Test
    public void contributeToAServerBoost() {
        store.addCoins(account, 600);
        openServerBoosts();
        device.waitFor("name=contributionShopCoinsSlider");
        device.step("drag contributionShopCoinsSlider 60 0");
        device.step("tap contributeButton");
        device.step("tap confirmButton");
        // the coins given go towards the boost's 500
        device.await(() -> boosts().getContributions(BoostType.EXPERIENCE_30_PERCENT) > 0);
        assertEquals(600 - boosts().getContributions(BoostType.EXPERIENCE_30_PERCENT), account.getCoins());
    }

    @Test
    public void evolveAPetAtThePetEvolver() throws Exception {
        store.addCoins(account, 150);
        character.setGold(50_000_000);
        // the owl has grown to level 100
        character.getLooks().getPetExperience().put(2, 16_417_500L);
        summonOwl();
        device.step("tap pets/closeButton");
        device.step("tap containers/closeButton");
        // the pet evolver stands at 4,6, south of the player, who walks to 5,5 to reach it
        device.walkTo(5, 5);
        device.talkTo(4, 6, "name=evolveButton");
        device.step("tap Owl");
        device.step("tap evolveButton");
        // evolving takes 100 coins and 50,000,000 gold
        device.await(() -> character.getLooks().getEvolvedPets().contains(2));
        assertEquals(50, account.getCoins());
        assertEquals(0, character.getGold());
    }
}
