package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The coin shops and the ads in the world, from the program's start against the stand-in servers. Borin (level
 * 100, past the levels from which the item shop opens and coins are sold) reaches them through the shop menu.
 */
public class CoinShopJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        startServers();
        character = store.addCharacter(account, "Borin", 100, 1, store.getWorlds().get(0));
        // the first quest done opens the shop menu
        character.getCompletedQuests().add(5102);
        device = Device.start();
    }

    private String openShops() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap shopButton");
        return device.waitFor("name=item_shopButton");
    }

    private void buyTeleportScrolls() {
        openShops();
        device.step("tap item_shopButton");
        device.waitFor("name=itemList items=[Teleport Scroll]");
        device.step("tap Teleport Scroll");
        device.step("tap buyButton");
        device.step("tap confirmButton");
    }

    @Test
    public void openTheCoinShopsWithTheAccountsCoins() {
        store.addCoins(account, 300);
        String shops = openShops();
        for (String shop : new String[] {"map_event_shop", "clothing_shop", "outfit_shop", "mount_shop",
                "player_cosmetic", "pet_cosmetic", "pet_shop", "item_shop", "server_boost", "house"}) {
            assertTrue(shop, shops.contains("name=" + shop + "Button"));
        }
        assertTrue(shops.contains("name=playerShopCoinsPanel\n          ChainedHorizontalGroup\n            Image\n"
                + "            Label name=label text=\"Coins 300\""));
    }

    @Test
    public void buyAnItemWithCoins() {
        store.addCoins(account, 50);
        buyTeleportScrolls();
        device.waitFor("text=\"Fast pass bought\"");
        // a teleport scroll costs 20 coins; it joins the three the character carries
        assertEquals(30, account.getCoins());
        assertEquals(4, character.getItems().getBackpack().get(2).getCount());
    }

    @Test
    public void tooFewCoinsForAnItemLeadToBuyingCoins() {
        buyTeleportScrolls();
        device.waitFor("name=noShopCoinsDialog");
        device.step("tap buyCoinsButton");
        // the character leaves the world for the payments
        device.waitFor("name=createPaymentButton");
        assertEquals(0, account.getCoins());
    }

    @Test
    public void watchARewardedAdForMoreTrainingTime() {
        store.setTrainingEnd(character, System.currentTimeMillis() + 3_600_000);
        device.enterWorld("demo@example.com", "demo1234");
        device.waitFor("name=trainingRewardedAdButton");
        device.step("tap trainingRewardedAdButton");
        // the ad stand-in reports it watched; the server adds half an hour
        device.await(() -> store.getTrainingEnd(character) > System.currentTimeMillis() + 5_000_000);
        device.await(() -> device.context().getGame().getEffects()
                .get(app.combat.CombatModel.CombatInfo.CombatKind.TRAINING).getRemainingSeconds() > 5_000);
    }

    @Test
    public void aBannerAdShowsAfterTenSecondsInTheWorld() {
        device.enterWorld("demo@example.com", "demo1234");
        // ten seconds of the world's time
        device.frames(600);
        android.view.ViewGroup content = ((android.app.Activity) com.badlogic.gdx.Gdx.app).findViewById(android.R.id.content);
        device.await(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof android.widget.TextView) {
                    return true;
                }
            }
            return false;
        });
    }
}
