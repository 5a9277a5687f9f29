/*
 * Runs the staff's tools end to end: each test starts its own servers on the fixed account and
 * world ports, makes the admin account with Ada and a second account with Fenna on the first
 * world, gives the first the ADMIN role and starts a device. Helpers log in, close the one-time
 * password reminder and walk More to the admin menu; a test then fills a tool's form and checks
 * the result on screen and in the store's moderation, admin, records or account data. Two tests
 * start a second client for a player so the moderator's view or a spectator's stream has someone
 * to follow.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.Body.BodyPart.Direction;
import app.proto.Body.Cell2;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.BenefitTemplate.Payment;
import app.proto.BenefitTemplate.PaymentPackage;
import app.proto.ModerationPackets.ModerationEntry;
import app.proto.ModerationPackets.Roles.PlayerRole;

import com.badlogic.gdx.Gdx;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import server.StandInServers;
import server.Store;

/**
 * The staff's tools, from the program's start against the stand-in servers: the admin account
 * (demo@example.com, character Ada) works on the player Fenna of another account.
 */
public class AdminJobsTest extends DeviceTest {

    /**
     * Set up anew in start: these servers are closed in stop, the store is theirs, staff works the
     * tools and player is the account worked on.
     */
    private StandInServers servers;
    private Store store;
    private Store.Account staff;
    private Store.Account player;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        store = servers.getStore();
        staff = store.addAccount("demo@example.com", "demo1234");
        store.addCharacter(staff, "Ada", 1, 1, store.getWorlds().get(0));
        player = store.addAccount("fenna@example.com", "fenna123");
        store.addCharacter(player, "Fenna", 1, 1, store.getWorlds().get(0));
        // The role is set on the store's moderation data before the device starts, so the first
        // login already carries it.
        store.getModeration().setRole(staff, PlayerRole.ADMIN);
        device = Device.start();
    }

    @After
    public void stop() throws Exception {
        // Closing frees the fixed ports for the next test's start.
        servers.close();
    }

    /**
     * Logs in, passes the staff's one-time password reminder and opens the admin menu.
     */
    private String openAdminMenu() {
        device.logIn("demo@example.com", "demo1234");
        return openAdminMenuFromCharacterList();
    }

    /**
     * Expects the character list with the reminder shown to staff. Each tap waits for its button
     * first, as the More and admin entries appear only once the previous dialog is up; returns the
     * admin page's dump.
     */
    private String openAdminMenuFromCharacterList() {
        device.step("tap oneTimePasswordWarningCloseButton");
        device.waitFor("name=moreButton");
        device.step("tap moreButton");
        device.waitFor("name=adminButton");
        device.step("tap adminButton");
        return device.waitFor("screen AdminMenuPage");
    }

    /**
     * From the character list: back to the login screen, and in again to the admin menu.
     */
    private String logInAgain() {
        device.waitFor("screen CharacterListScreen");
        device.step("tap mainDialogCloseButton");
        // Closing the character list leads to the login screen, so email and password are typed
        // again and the new login brings the account's present role.
        device.waitFor("screen LoginScreen");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        device.waitFor("screen CharacterListScreen");
        return openAdminMenuFromCharacterList();
    }

    @Test
    public void theAdminMenuIsOnlyForStaff() {
        // a new player's account has no role: no admin entry among the account actions
        store.getModeration().setRole(staff, PlayerRole.UNKNOWN);
        device.logIn("demo@example.com", "demo1234");
        // Without a role there is no reminder to close, so More is tapped straight from the
        // character list.
        device.step("tap moreButton");
        // Waiting for the delete button makes sure the More actions are drawn, so the absent admin
        // button is not just a screen still loading.
        assertFalse(device.waitFor("name=deleteCharacterButton").contains("name=adminButton"));
        device.step("tap mainDialogCloseButton");
        // a community manager sees the staff's tools, not the admin's coins, coupons and publishers
        store.getModeration().setRole(staff, PlayerRole.STAFF_COMMUNITY_MANAGER);
        String menu = logInAgain();
        // The button name is the failure message, so a missing entry is named in the report.
        for (String button : new String[] {"listEntries", "addEntry", "watch", "createAnnouncement", "diagnoseWebShopPayment"}) {
            assertTrue(button, menu.contains("name=" + button + "Button"));
        }
        assertFalse(menu.contains("name=createCouponsButton"));
        assertFalse(menu.contains("name=convertShopCoinsButton"));
        assertFalse(menu.contains("name=creditPublisherButton"));
    }

    @Test
    public void addAModerationEntry() {
        openAdminMenu();
        device.step("tap addEntryButton");
        device.step("type nameTextField Fenna");
        device.step("type hoursTextField 2");
        device.step("type publicCommentsTextArea Mind the language");
        device.step("tap addButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        device.step("tap closeButton");
        device.waitFor("screen AdminMenuPage");
        ModerationEntry entry = store.getModeration().getEntries("Fenna").get(0);
        assertEquals("Mind the language", entry.getComments());
        assertEquals("demo@example.com", entry.getAuthor());
        // until minus createdAt must be 2 × 3600 = 7200 seconds, with 5 seconds of slack for the
        // time the request takes.
        assertEquals(2 * 3600, entry.getUntil() - entry.getCreatedAt(), 5);
    }

    @Test
    public void viewAPlayersAdminDetails() {
        store.addCoins(player, 300);
        store.getModeration().getEntries("Fenna").add(ModerationEntry.newBuilder()
                .setComments("Spam").setAuthor("demo@example.com").build());
        // the staff account named Fenna last, so Fenna is its selected player
        openAdminMenu();
        device.step("tap addEntryButton");
        device.step("type nameTextField Fenna");
        device.step("tap addButton");
        device.waitFor("name=messageLabel");
        device.step("tap closeButton");
        device.waitFor("screen AdminMenuPage");
        // Backs out of the admin page, the More actions and the reminder shown again on the
        // character list, then logs in anew; list entries then opens on Fenna with no name typed.
        device.step("tap mainDialogCloseButton");
        device.waitFor("name=deleteCharacterButton");
        device.step("tap mainDialogCloseButton");
        device.waitFor("name=oneTimePasswordWarningCloseButton");
        device.step("tap oneTimePasswordWarningCloseButton");
        logInAgain();
        device.step("tap listEntriesButton");
        String details = device.waitFor("name=entryTable");
        assertTrue(details.contains("name=emailLabel text=\"fenna@example.com\""));
        assertTrue(details.contains("text=\"Spam\""));
        // The 300 coins added at the top of this test show both as the total and as the balance.
        assertTrue(details.contains("name=shopCoinsLabel text=\"Coins: 300 in all, 300 in the balance\""));
    }

    @Test
    public void listAPlayersEntriesFromTheWorld() throws Exception {
        // a moderator of level 10, which shows the inspect button beside a picked player
        Store.Account moderator = store.addAccount("mod@example.com", "mod12345");
        store.addCharacter(moderator, "Maren", 10, 1, store.getWorlds().get(0));
        store.getModeration().setRole(moderator, PlayerRole.ADMIN);
        store.getModeration().getEntries("Fenna").add(ModerationEntry.newBuilder().setComments("Spam").build());
        pickPlayersByTapping();
        device.enterWorldAsStaff("mod@example.com", "mod12345");
        OtherPlayer fenna = new OtherPlayer();
        // A second client logs Fenna in so the moderator has someone to pick.
        fenna.start("fenna@example.com", "fenna123", "Fenna");
        try {
            fenna.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                    .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
            // the moderator's client shows her at 4,3 once she has entered and the world has moved her
            device.await(() -> {
                // Scans every entity the moderator's client knows for a player profile at 4,3,
                // true once Fenna's step east has reached that client.
                for (app.entity.Entity entity : device.context().getGame().getEntities().values()) {
                    if (entity instanceof app.entity.PlayerProfile && entity.getCell().getX() == 4 && entity.getCell().getY() == 3) {
                        return true;
                    }
                }
                return false;
            });
            // Targeting mode is switched on before the cell is tapped; the player button then
            // opens her actions, and moderate leads to list entries.
            device.step("tap targetPlayersButton");
            device.tapCell(4, 3);
            device.tapCell(4, 3);
            device.step("tap playerButton");
            device.waitFor("name=moderateTextButton");
            device.step("tap moderateTextButton");
            device.waitFor("name=listEntriesTextButton");
            // the moderator leaves the world for the player's admin details
            device.step("tap listEntriesTextButton");
            String details = device.waitFor("name=entryTable");
            assertTrue(details.contains("name=emailLabel text=\"fenna@example.com\""));
            assertTrue(details.contains("text=\"Spam\""));
        } finally {
            // The second client is closed even when an assertion fails, so its connection does not
            // outlive the test.
            fenna.close();
        }
    }

    @Test
    public void createAnAnnouncement() {
        openAdminMenu();
        device.step("tap createAnnouncementButton");
        device.step("type enTextArea Double experience this weekend");
        device.step("tap previewButton");
        assertTrue(device.waitFor("name=announcementLabel").contains("Double experience this weekend"));
        device.step("tap createButton");
        // the other languages' texts are empty
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        // Only the English text was typed, and it is what the admin store keeps for the first
        // announcement.
        assertEquals("Double experience this weekend",
                store.getAdmin().getAnnouncements().get(0).getAnnouncement().getTexts().getEnglish());
    }

    @Test
    public void createCoupons() {
        openAdminMenu();
        device.step("tap createCouponsButton");
        device.step("type countTextField 0");
        device.step("tap createButton");
        device.waitFor("name=confirmButton");
        device.step("tap confirmButton");
        device.waitFor("name=couponsLabel");
        // "10" coupons of 500 transferable coins, their codes on the clipboard
        String[] codes = Gdx.app.getClipboard().getContents().split("\n");
        assertEquals(10, codes.length);
        // Claiming the first clipboard code in the store's records shows the coupons exist on the
        // server with the 500 transferable coins benefit.
        assertEquals(BenefitType.TRANSFERABLE_COINS_500, store.getRecords().claimCoupon(codes[0]));
    }

    @Test
    public void convertShopCoins() {
        openAdminMenu();
        device.step("tap convertShopCoinsButton");
        device.step("type nameTextField Fenna");
        device.step("type amountTextField 250");
        device.step("tap convertButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        // Setup gives Fenna's account no coins, so after converting 250 it holds exactly 250.
        assertEquals(250, player.getCoins());
    }

    @Test
    public void diagnoseAWebShopPayment() {
        // One pending PicPay payment for Fenna's account, for the 500 coins package, is the record
        // the diagnosis finds as transaction 1.
        store.getRecords().addPendingPayment(player, Payment.newBuilder()
                .setProvider(PaymentPackage.PaymentType.PICPAY)
                .setMethod(PaymentPackage.PackageType.COINS_500).build());
        openAdminMenu();
        device.step("tap diagnoseWebShopPaymentButton");
        device.step("type transactionIdTextField 1");
        device.step("type emailTextField fenna@example.com");
        device.step("tap diagnoseButton");
        String result = device.waitFor("name=messageLabel text=\"Successful update\"");
        assertTrue(result.contains("name=webShopUserLabel text=\"Fenna\""));
        assertTrue(result.contains("name=statusLabel text=\"Picpay\""));
    }

    @Test
    public void creditAPublisher() {
        store.addCoins(player, 100);
        store.getAdmin().addPublisherEarnings("Fenna", 40);
        openAdminMenu();
        device.step("tap creditPublisherButton");
        device.step("type publisherTextField Fenna");
        device.step("tap creditButton");
        // The 40 coins of publisher earnings are added to the 100 already held: 100 + 40 = 140,
        // and the message reports both balances.
        device.waitFor("name=messageLabel text=\"Done! The balance is now 140 coins; it was 100.\"");
        assertEquals(140, player.getCoins());
    }

    @Test
    public void spectateAPlayer() throws Exception {
        store.addCharacter(store.addAccount("brom@example.com", "brom1234"), "Brom", 1, 1, store.getWorlds().get(0));
        openAdminMenu();
        device.step("tap watchButton");
        device.step("type playerTextField Brom");
        device.step("tap watchButton");
        // Brom has an account and character but no client yet, so the first attempt is refused as
        // offline.
        device.waitFor("text=\"Player is offline\"");
        device.step("tap closeButton");
        OtherPlayer brom = new OtherPlayer();
        brom.start("brom@example.com", "brom1234", "Brom");
        try {
            long end = System.currentTimeMillis() + 20_000;
            // Waits on the server's streams, not the screen, polling every 50 ms for up to 20
            // seconds until Brom counts as in the world.
            while (!store.getStreams().isInWorld(store.findCharacter("Brom"))) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            device.step("tap watchButton");
            device.waitFor("screen StatusScreen");
            // The status screen's game context is private, so reflection reads the world the
            // spectator stream feeds.
            Field field = StatusScreen.class.getDeclaredField("gameContext");
            field.setAccessible(true);
            app.world.GameWorld world = ((app.world.GameContext) field.get(device.currentScreen())).getGame();
            assertEquals("Brom", world.getPlayer().getName());
            // the stream follows Brom's steps
            brom.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                    .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
            end = System.currentTimeMillis() + 20_000;
            // Advances frames one by one until the watched position is x 4, y 3, z 0 after Brom's
            // step east, failing after 20 seconds with the screen dump as the message.
            while (!world.getPosition().equals(Cell2.newBuilder().setX(4).setY(3).setZ(0).build())) {
                assertTrue(device.screen(), System.currentTimeMillis() < end);
                device.frame();
            }
        } finally {
            brom.close();
        }
    }

    @Test
    public void theServersRefuseWithoutTheRoleAndForUnknownPlayers() {
        openAdminMenu();
        device.step("tap creditPublisherButton");
        device.step("type publisherTextField Nobody");
        device.step("tap creditButton");
        // Nobody is not a known player, and the server's refusal reaches the screen as a generic
        // error.
        device.waitFor("name=messageLabel text=\"Other error\"");
        device.step("tap closeButton");
        device.step("tap mainDialogCloseButton");
        device.waitFor("screen AdminMenuPage");
        // a community manager may not give coins
        store.getModeration().setRole(staff, PlayerRole.STAFF_COMMUNITY_MANAGER);
        device.step("tap convertShopCoinsButton");
        device.step("type nameTextField Fenna");
        device.step("type amountTextField 9");
        device.step("tap convertButton");
        device.waitFor("name=messageLabel text=\"Other error\"");
        assertEquals(0, player.getCoins());
    }
}
