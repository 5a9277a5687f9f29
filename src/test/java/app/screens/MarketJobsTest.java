/*
 * Opens the market through the keeper and checks the client's market state and screen against the
 * server's item market and the characters' gold and bank apples. The setup gives the player's
 * character 500 gold and 8 apples in bank slot 0. Offers from another character are placed
 * straight into the server's market, synchronised on it, before login, so the market shows them
 * when it opens. The helpers open the market and the apple offers, tap list rows at their computed
 * position and overwrite number fields. Gold and apple counts are then traced through each buy,
 * sell, offer, cancellation and refusal.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The market jobs, from the program's start against the stand-in servers: the market keeper
 * (data/npcs.data NPC 13) stands at 6,6 south of the player entering at 3,3.
 */
public class MarketJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        startServers();
        character = store.addCharacter(account, "Fenna", 2, 1, store.getWorlds().get(0));
        // 500 gold and 8 bank apples are the starting amounts all the gold and count checks below
        // count from.
        character.setGold(500);
        character.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(8).setSlot(0).setInstanceId(0).build());
        // The device starts after the store holds the character, so its login finds it.
        device = Device.start();
    }

    /**
     * Logs in, enters the world and taps the market keeper, waiting until the market shows.
     */
    static String openMarket(Device device) {
        device.enterWorld("demo@example.com", "demo1234");
        // Waits until at least two ActiveMount entities are known to the client before walking.
        device.await(() -> {
            int npcs = 0;
            for (Entity entity : device.context().getGame().getEntities().values()) {
                npcs += entity instanceof ActiveMount ? 1 : 0;
            }
            return npcs >= 2;
        });
        // the keeper stands out of reach from the spawn
        device.walkTo(5, 5);
        // Returns the screen once the keeper's buy and sell button shows.
        return device.talkTo(6, 6, "name=buySellButton");
    }

    /**
     * Taps the row with the text in the list inside the actor of that name, as a finger would
     * (other windows' lists may show the same text).
     */
    private void tapRow(String outer, String text) {
        // The first stage whose actor of that name is a ScrollPane holding a List is searched for
        // the row.
        for (Stage stage : device.stages()) {
            Actor pane = stage.getRoot().findActor(outer);
            if (pane instanceof ScrollPane && ((ScrollPane) pane).getActor() instanceof List) {
                List<?> list = (List<?>) ((ScrollPane) pane).getActor();
                for (int i = 0; i < list.getItems().size; i++) {
                    if (text.equals(String.valueOf(list.getItems().get(i)))) {
                        // The row's centre lies half a row below the top of the list, less the top
                        // padding of its background when it has one: with height 100, no
                        // background and rows 20 high, row 1 is tapped at y 100 - 30 = 70.
                        float top = list.getHeight() - (list.getStyle().background == null ? 0
                                : list.getStyle().background.getTopHeight());
                        Vector2 at = stage.stageToScreenCoordinates(list.localToStageCoordinates(
                                new Vector2(list.getWidth() / 2, top - list.getItemHeight() * (i + 0.5f))));
                        device.tapAt(at.x, at.y);
                        return;
                    }
                }
            }
        }
        // No list of that name held a row with the text.
        throw new AssertionError("No row \"" + text + "\" in " + outer + " on\n" + device.screen());
    }

    /** Types the text into the number field in place of what it holds. */
    private void type(String field, String text) {
        device.step("tap " + field);
        // Two DEL presses remove up to two characters already in the field before the new text is
        // typed.
        device.step("press DEL");
        device.step("press DEL");
        device.step("type " + field + " " + text);
    }

    /** Puts an offer of the character on the market, as its own client would. */
    private void offer(Store.Character owner, MarketMessages.Offer.OfferSideKind kind, int count, int price) {
        // Placed on the server's market while holding its lock, and the test expects the call to
        // return null.
        synchronized (store.getItemMarket()) {
            assertEquals(null, store.getItemMarket().place(owner, null, MarketMessages.OfferRequest.Offer.newBuilder()
                    .setKind(kind).setGoldPrice(price).setItem(ItemStack.newBuilder().setItemId(2).setCount(count)).build()));
        }
    }

    /** Another player, Brand, with 6 apples in the bank, sells 4 for 10 gold each and buys 5 for 7. */
    private Store.Character otherPlayersOffers() {
        // Level 20, 1000 gold and 6 bank apples; the two offers then take 4 apples and hold gold
        // for 5 apples at 7.
        Store.Character other = store.addCharacter(store.addAccount("other@example.com", "other1234"), "Brand", 20, 1,
                store.getWorlds().get(0));
        other.setGold(1000);
        other.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(6).setSlot(0).setInstanceId(0).build());
        offer(other, MarketMessages.Offer.OfferSideKind.SELL, 4, 10);
        offer(other, MarketMessages.Offer.OfferSideKind.BUY, 5, 7);
        return other;
    }

    /** Opens the market and the offers for apples from its search. */
    private String openApples() {
        openMarket(device);
        device.step("tap buySellButton");
        device.waitFor("name=unitList");
        device.step("type nameTextField app");
        device.step("tap Apple (8)");
        // Apple's count of 8 shows the player's own bank apples once the item is picked.
        return device.waitFor("name=itemCountLabel text=\"8\"");
    }

    private MarketMessages.OfferQuery.OfferResult shown(MarketMessages.Offer.OfferSideKind side) {
        // Reads the offers the client has cached for apples on that side, keyed by a request
        // naming item 2 and the side.
        return device.context().getGame().getMarket().getOffers().get(
                MarketMessages.OfferRequest.Offer.newBuilder().setItemId(2).setKind(side).build());
    }

    private int bankApples(Store.Character owner) {
        // Counts the apples in bank slot 0, where every character here keeps them.
        return owner.getItems().getBank().get(0).getCount();
    }

    @Test
    public void openTheMarket() {
        otherPlayersOffers();
        String screen = openMarket(device);
        // The latest buying offers list shows the other character's buy offer of 5 apples at 7.
        assertTrue(screen.contains("name=latestOffersScrollPane\n                  SelectableList items=[1. 7 gold each (5)]"));
        assertEquals(7, device.context().getGame().getMarket().getPlayerEntry().getLatestBuying(0).getOffer().getGoldPrice());
        device.step("tap latestSellingButton");
        assertEquals(10, device.context().getGame().getMarket().getPlayerEntry().getLatestSelling(0).getOffer().getGoldPrice());
        // Apples, item 2, are among the items the player's entry lists for selling.
        assertEquals(2, device.context().getGame().getMarket().getPlayerEntry().getSellItemIds(0));
    }

    @Test
    public void searchItems() {
        openMarket(device);
        device.step("tap buySellButton");
        String screen = device.waitFor("name=unitList");
        assertTrue(screen.contains("name=unitList items=[Shop coins, Apple (8), "));
        screen = device.step("type nameTextField app");
        assertTrue(screen.contains("name=unitList items=[Apple (8)]"));
        device.step("tap Apple (8)");
        device.waitFor("name=itemCountLabel text=\"8\"");
    }

    @Test
    public void seeTheOffersForOneItem() {
        otherPlayersOffers();
        // the buy tab shows who sells, the sell tab who buys
        openApples();
        device.waitFor("name=offersScrollPane\n            SelectableList items=[1. 10 gold each (4)]");
        // The buy tab lists the other character's sell offer: 4 apples at 10.
        assertEquals(4, shown(MarketMessages.Offer.OfferSideKind.SELL).getEntries(0).getOffer().getAmount());
        device.step("tap sellItemsButton");
        device.waitFor("name=newOfferButton text=\"New sell offer\"");
        device.waitFor("name=offersScrollPane\n            SelectableList items=[1. 7 gold each (5)]");
        // The sell tab lists its buy offer: 5 apples at 7.
        assertEquals(7, shown(MarketMessages.Offer.OfferSideKind.BUY).getEntries(0).getOffer().getGoldPrice());
    }

    @Test
    public void seeOffersPricedInShopCoins() {
        Store.Character other = otherPlayersOffers();
        // Brand's last two apples, one for 3 shop coins and one for 5, their tax paid in gold
        other.setGold(10_000);
        for (int price : new int[] {3, 5}) {
            synchronized (store.getItemMarket()) {
                assertEquals(null, store.getItemMarket().place(other, null, MarketMessages.OfferRequest.Offer.newBuilder()
                        .setKind(MarketMessages.Offer.OfferSideKind.SELL).setShopCoinsPrice(price)
                        .setItem(ItemStack.newBuilder().setItemId(2).setCount(1)).build()));
            }
        }
        openApples();
        // The gold offer comes first, then the shop-coin offers in the order they were placed.
        device.waitFor("SelectableList items=[1. 10 gold each (4), 2. 3 shop coins each (1), 3. 5 shop coins each (1)]");
    }

    @Test
    public void buyFromASellOffer() {
        Store.Character other = otherPlayersOffers();
        openApples();
        device.waitFor("1. 10 gold each (4)");
        tapRow("offersScrollPane", "1. 10 gold each (4)");
        device.waitFor("name=countTextField");
        type("countTextField", "3");
        // 3 apples at 10 each cost 30.
        device.waitFor("name=coinsLabel text=\"Price: 3 at 10 each, 30 in total\"");
        device.step("tap confirmOfferButton");
        device.step("tap confirmButton");
        // the apples reach the buyer's bank after the gold moved
        device.await(() -> bankApples(character) == 11);
        // 500 less the 30 paid leaves 470.
        assertEquals(470, character.getGold());
        // 1000, less the 35 held for its buy offer of 5 at 7, less 2 in fees for its two offers,
        // plus the 30 received.
        assertEquals(1000 - 35 - 2 + 30, other.getGold());
        // 8 apples plus the 3 bought makes 11.
        device.waitFor("name=itemCountLabel text=\"11\"");
        device.waitFor("name=playerGoldLabel text=\"470\"");
    }

    @Test
    public void sellIntoABuyOffer() {
        Store.Character other = otherPlayersOffers();
        openApples();
        device.step("tap sellItemsButton");
        device.waitFor("1. 7 gold each (5)");
        tapRow("offersScrollPane", "1. 7 gold each (5)");
        device.waitFor("name=countTextField");
        type("countTextField", "2");
        device.step("tap confirmOfferButton");
        device.step("tap confirmButton");
        // the buyer's apples, given last: the 2 left in its bank beside the 4 on offer, and the 2 bought
        device.await(() -> bankApples(other) == 4);
        // 500 plus 2 apples at 7 each gives 514.
        assertEquals(514, character.getGold());
        // 8 apples less the 2 sold leaves 6.
        assertEquals(6, bankApples(character));
        device.waitFor("name=itemCountLabel text=\"6\"");
    }

    @Test
    public void placeABuyOffer() {
        openApples();
        device.step("tap newOfferButton");
        // The buy side needs no bank item, so continue goes straight to the price form.
        device.step("tap continueButton");
        device.waitFor("name=pricePerUnitTextField");
        type("amountTextField", "4");
        type("pricePerUnitTextField", "6");
        device.step("tap confirmOfferButton");
        device.step("tap confirmButton");
        // 24 gold held for the apples and a tax fee of 1
        device.await(() -> character.getGold() == 475);
        device.await(() -> device.context().getGame().getMarket().getPlayerEntry().getEntriesCount() == 1);
        MarketMessages.CurrencyStack placed = device.context().getGame().getMarket().getPlayerEntry().getEntries(0);
        assertEquals(MarketMessages.Offer.OfferSideKind.BUY, placed.getKind());
        assertEquals(4, placed.getAmount());
        assertEquals(6, placed.getGoldPrice());
    }

    @Test
    public void withNoCoinsTheMarketWritesTheCoins() {
        openApples();
        device.waitFor("name=playerShopCoinsLabel text=\"Shop coins: 0 (0 coins in all)\"");
        device.step("tap newOfferButton");
        device.step("tap continueButton");
        device.waitFor("name=playerShopCoinsLabel text=\"Transferable coins: 0 (0 coins in all)\"");
    }

    @Test
    public void placeASellOffer() {
        openApples();
        device.step("tap sellItemsButton");
        device.step("tap newOfferButton");
        device.waitFor("name=bankItemPanel");
        device.step("tap continueButton");
        device.waitFor("name=pricePerUnitTextField");
        type("amountTextField", "5");
        type("pricePerUnitTextField", "20");
        device.step("tap confirmOfferButton");
        device.step("tap confirmButton");
        // a tax fee of 2 on the 100 gold, paid after the apples left the bank
        device.await(() -> character.getGold() == 498);
        assertEquals(3, bankApples(character));
        device.await(() -> device.context().getGame().getMarket().getPlayerEntry().getEntriesCount() == 1);
        // The new offer holds the 5 apples taken from the bank.
        assertEquals(5, device.context().getGame().getMarket().getPlayerEntry().getEntries(0).getAmount());
    }

    @Test
    public void seeAndCancelOwnOffers() {
        offer(character, MarketMessages.Offer.OfferSideKind.SELL, 4, 10);
        offer(character, MarketMessages.Offer.OfferSideKind.BUY, 2, 5);
        // The sell offer took 4 of the 8 apples out of the bank.
        assertEquals(4, bankApples(character));
        openMarket(device);
        device.step("tap offersButton");
        device.waitFor("name=buyingButton text=\"Buying (1)\"");
        device.waitFor("name=sellingButton text=\"Selling (1)\"");
        device.step("tap sellingButton");
        device.step("tap cancelButton");
        device.step("tap confirmButton");
        // Cancelling the sell offer gives its 4 apples back: 4 + 4 = 8.
        device.await(() -> bankApples(character) == 8);
        device.waitFor("name=sellingButton text=\"Selling (0)\"");
    }

    @Test
    public void theMarketHistory() {
        Store.Character other = otherPlayersOffers();
        offer(character, MarketMessages.Offer.OfferSideKind.SELL, 4, 10);
        synchronized (store.getItemMarket()) {
            // Brand buys 3 of Fenna's apples, Fenna sells 2 into Brand's buy offer
            assertEquals(null, store.getItemMarket().purchase(other, MarketMessages.OfferRequest.Purchase.newBuilder()
                    .setOfferId(3).setAmount(3).build(), new java.util.HashMap<>()));
        }
        openMarket(device);
        device.step("tap historyButton");
        device.waitFor("name=boughtButton");
        assertTrue(device.screen().contains("name=entryList items=[]"));
        device.step("tap soldButton");
        // The sold list starts with 3 of the 4 apples offered sold at 10 each.
        device.waitFor("name=entryList items=[3 of 4 at 10 gold each, ");
        MarketMessages.MarketEntry sold = device.context().getGame().getMarket().getHistory().get(0);
        // 4 offered, 1 left on offer, 3 sold.
        assertEquals(3, sold.getOffer().getItem().getCount() - sold.getOffer().getAmount());
    }

    @Test
    public void anOfferPastOnesGoldIsRefused() {
        openApples();
        device.step("tap newOfferButton");
        device.step("tap continueButton");
        device.waitFor("name=pricePerUnitTextField");
        // an amount of zero counts as one
        type("amountTextField", "0");
        type("pricePerUnitTextField", "900");
        // The amount field's 0 is priced as 1 apple, and 900 gold is more than the 500 held.
        device.waitFor("name=priceLabel text=\"Price: 1 at 900 each, 900 in total\"");
        device.step("tap confirmOfferButton");
        device.step("tap confirmButton");
        device.waitFor("text=\"Not enough gold\"");
        // The frames let any late reply arrive before the gold and the pending offer are checked.
        device.frames(60);
        // No gold is held or taken, and the client keeps no pending offer.
        assertEquals(500, character.getGold());
        assertEquals(null, device.context().getGame().getMarket().getPendingOffer());
    }
}
