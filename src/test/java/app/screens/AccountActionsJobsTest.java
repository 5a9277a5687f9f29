/*
 * End-to-end tests of the account actions hub. They drive the running program through Device with
 * text steps such as "tap <name>", "type <field> <text>" and "wait <n>", and both step and waitFor
 * return the screen's widgets as text. Before each test, start() starts the servers, adds a level
 * 1 character on the first world to the account, and starts the device. Helpers open the hub, the
 * payments screen or the coupon dialog. Each test seeds the Store and its records, acts on the
 * screen, and then checks both the screen text and the Store's state.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import device.Device;
import device.DeviceTest;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.BenefitTemplate.Payment;
import app.proto.BenefitTemplate.PaymentPackage;
import app.proto.HomeScreen.CoinsHistory;
import app.proto.Premium.Tier.PremiumState;

import server.AccountRecords;
import server.OneTimePassword;
import server.StandInServers;
import server.Store;

/**
 * The jobs of the account actions hub, from the program's start against the stand-in servers.
 */
public class AccountActionsJobsTest extends DeviceTest {
    /**
     * Servers and the character come before Device.start, so the program finds them once it runs;
     * store, account and device come from DeviceTest.
     */
    @Before
    public void start() throws Exception {
        startServers();
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device = Device.start();
    }

    /**
     * Logs in, taps the more button and waits for the delete-character button as the sign that the
     * hub is open; returns that screen's text.
     */
    private String openAccountActions() {
        device.logIn("demo@example.com", "demo1234");
        device.step("tap moreButton");
        return device.waitFor("name=deleteCharacterButton");
    }

    @Test
    public void theHubShowsEveryActionAndTheAccountsCoins() {
        store.addCoins(account, 2000);
        String hub = openAccountActions();
        // Each of the fourteen actions must show a button named after it plus "Button".
        for (String action : new String[] {"buyCoins", "buyPremium", "characterMarket", "sellPlayer",
                "joinGlobalWar", "changePassword", "changeEmail", "referrals", "claimCoupon",
                "setOneTimePassword", "deleteAccount", "importHotkeys", "twitch", "discord"}) {
            assertTrue(action, hub.contains("name=" + action + "Button"));
        }
        // 2000 coins are shown with a thousands separator, as "2,000".
        assertTrue(hub.contains("name=shopCoinsLabel text=\"Coins: 2,000\""));
        device.step("tap mainDialogCloseButton");
        device.waitFor("screen CharacterListScreen");
    }

    @Test
    public void changeThePassword() {
        openAccountActions();
        device.step("tap changePasswordButton");
        device.step("type currentPasswordTextField demo1234");
        device.step("type passwordTextField newpass12");
        device.step("type repeatPasswordTextField newpass12");
        // One button name serves twice: on the hub it opens the dialog, and in the dialog it
        // submits the change.
        device.step("tap changePasswordButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        // Logging in with the client hash of the new password must now succeed.
        assertNotNull(store.authenticate("demo@example.com", Store.clientHash("newpass12")));
    }

    @Test
    public void changeTheEmailForCoins() {
        store.addCoins(account, 600);
        openAccountActions();
        device.step("tap changeEmailButton");
        device.step("type newEmailTextField other@example.com");
        device.step("type currentEmailTextField demo@example.com");
        device.step("type currentPasswordTextField demo1234");
        device.step("tap changeEmailButton");
        device.step("tap confirmButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals("other@example.com", account.getEmail());
        // 600 coins minus the 500 that the change of address costs leaves 100.
        assertEquals(100, account.getCoins());
    }

    @Test
    public void setTheOneTimePasswordFromItsQrCodeThenUnsetIt() {
        openAccountActions();
        device.step("tap setOneTimePasswordButton");
        device.step("tap setNewTextButton");
        device.step("tap qrImage");
        // Tapping the QR image puts its URI on the clipboard.
        String uri = Gdx.app.getClipboard().getContents();
        // The secret lies between "secret=", seven characters long, and the first '&'; a URI
        // "...secret=XYZ&..." gives "XYZ".
        String secret = uri.substring(uri.indexOf("secret=") + 7, uri.indexOf('&'));
        // The code valid for the current time is computed from the secret, as an authenticator app
        // would compute it.
        device.step("type oneTimePasswordTextField " + OneTimePassword.codeAt(secret, System.currentTimeMillis()));
        device.step("tap confirmTextButton");
        device.waitFor("name=messageLabel");
        assertEquals(secret, account.getOneTimePasswordSecret());
        device.step("tap closeButton");
        device.waitFor("name=setOneTimePasswordButton");
        device.step("tap setOneTimePasswordButton");
        device.waitFor("name=unsetTextButton");
        device.step("tap unsetTextButton");
        device.waitFor("name=messageLabel");
        // Unsetting clears the stored secret to null.
        assertNull(account.getOneTimePasswordSecret());
    }

    @Test
    public void joinTheGlobalWarAndLeaveIt() throws Exception {
        // The war world listens on the loopback address at WORLD_PORT, where StandInServers
        // accepts world connections.
        Store.World war = store.addWorld("Warfront", InetAddress.getLoopbackAddress().getHostAddress(),
                StandInServers.WORLD_PORT, false);
        store.setGlobalWarWorld(war);
        // the war takes characters of the worlds that the world list hides
        Store.World old = store.addWorld("Oldworld", war.getHost(), war.getPort(), false);
        old.setHidden(true);
        // A level 120 character on a hidden world; joining the war must move it to the war world,
        // and leaving must bring it back to its old world.
        Store.Character veteran = store.addCharacter(account, "Veteran", 120, 1, old);
        openAccountActions();
        device.step("tap joinGlobalWarButton");
        device.waitFor("name=joinWarButton");
        device.step("tap joinWarButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals(war, veteran.getWorld());
        device.step("tap closeButton");
        device.waitFor("screen CharacterListScreen");
        // The player is still logged in, so the hub is reopened from the character list without
        // logging in again.
        device.step("tap moreButton");
        device.waitFor("name=joinGlobalWarButton");
        device.step("tap joinGlobalWarButton");
        device.waitFor("name=leaveWarButton");
        device.step("tap leaveWarButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals(old, veteran.getWorld());
    }

    /** Coins are sold from level 10 on; below it the shop only says so. */
    private String openPayments() {
        // A level 20 character meets the level 10 rule, so the shop opens on its payments screen.
        store.addCharacter(account, "Borin", 20, 1, store.getWorlds().get(0));
        openAccountActions();
        device.step("tap buyCoinsButton");
        return device.waitFor("name=createPaymentButton");
    }

    @Test
    public void buyCoinsThroughTheStoreWhichLeavesThePurchaseUnpaid() {
        store.addCoins(account, 2000);
        String payments = openPayments();
        assertTrue(payments.contains("name=coinsLabel text=\"2,000\""));
        // With no payment pending, the pending-payment button is disabled.
        assertTrue(payments.contains("name=pendingPaymentButton text=\"Pending payment\" disabled"));
        device.step("tap createPaymentButton");
        // The select box offers one package, 500, already selected.
        assertTrue(device.waitFor("name=paymentTypeSelectBox").contains("items=[500] selected=500"));
        device.step("tap buyButton");
        // the store stand-in never gets the purchase ready, so nothing is paid or created
        device.waitFor("name=resolvePaymentPayloadDialog");
        // Waits 60 steps while the dialog never resolves, then checks that the coins are unchanged
        // and that no pending payment was created.
        device.step("wait 60");
        assertEquals(2000, account.getCoins());
        assertNull(store.getRecords().getPayments(account).getPending());
    }

    @Test
    public void createAPaymentThatTheStoreGotReady() throws Exception {
        openPayments();
        device.step("tap createPaymentButton");
        device.waitFor("name=paymentTypeSelectBox");
        // the store stand-in answers unpaid: here a store that gets the purchase ready stands in
        java.lang.reflect.Field catalog = NewPaymentScreen.class.getDeclaredField("productCatalog");
        catalog.setAccessible(true);
        ((advertising.AdManager) catalog.get(device.currentScreen())).getProducts().put(
                PaymentPackage.PaymentType.GOOGLE_PLAY,
                listener -> listener.onResolved(app.proto.HomeScreen.PaymentDetails.getDefaultInstance()));
        device.step("tap buyButton");
        // The 500-coin package is priced at 4.99 USD.
        assertTrue(device.waitFor("name=transferableCoinsDialogContinueButton").contains("text=\"4.99 USD\""));
        device.step("tap transferableCoinsDialogContinueButton");
        device.waitFor("name=otherSuccessLabel");
        device.step("tap closeButton");
        // The pending button's text ends right after "Pending payment", without " disabled", so it
        // is now enabled.
        assertTrue(device.waitFor("name=coinsHistoryButton").contains("name=pendingPaymentButton text=\"Pending payment\"\n"));
        assertEquals(PaymentPackage.PaymentType.GOOGLE_PLAY, store.getRecords().getPayments(account).getPending().getProvider());
    }

    private void addPendingPayment() {
        // Seeds a pending 500-coin payment directly in the records, without going through the
        // screens.
        store.getRecords().addPendingPayment(account, Payment.newBuilder()
                .setProvider(PaymentPackage.PaymentType.PICPAY)
                .setMethod(PaymentPackage.PackageType.COINS_500)
                .setStatus(Payment.Status.PENDING)
                .build());
    }

    @Test
    public void payAPendingPaymentOnItsPageThenCancelIt() {
        addPendingPayment();
        openPayments();
        device.step("tap pendingPaymentButton");
        assertTrue(device.waitFor("name=payButton").contains("name=statusLabel text=\"Pending\""));
        device.step("tap payButton");
        assertTrue(device.waitFor("name=transferableCoinsDialogContinueButton").contains("text=\"4.99 USD\""));
        device.step("tap transferableCoinsDialogContinueButton");
        device.waitFor("name=updateUrlPaymentDialog");
        // the page was opened but not paid: the payment is still pending
        device.step("tap updateButton");
        device.waitFor("name=coinsHistoryButton");
        device.step("tap pendingPaymentButton");
        device.waitFor("name=cancelButton");
        device.step("tap cancelButton");
        // The cancel dialog asks again, and its own cancel button confirms the cancellation.
        device.step("tap cancelPaymentDialogCancelButton");
        device.waitFor("name=cancelCloseButton");
        device.step("tap cancelCloseButton");
        String payments = device.waitFor("name=coinsHistoryButton");
        // With the payment cancelled, nothing is pending and the pending button is disabled again;
        // the previous payment's status reads "Cancelled".
        assertTrue(payments.contains("name=pendingPaymentButton text=\"Pending payment\" disabled"));
        device.step("tap previousPaymentButton");
        assertTrue(device.waitFor("name=statusLabel").contains("text=\"Cancelled\""));
    }

    @Test
    public void theCoinsHistoryListsTheAccountsCoinChanges() {
        // A spent (not earned) entry of 500 transferable coins for a change of name, which the
        // history must show as "-500" and "Change Name".
        store.getRecords().addHistory(account, CoinsHistory.Entry.newBuilder()
                .setDate(System.currentTimeMillis())
                .setEarned(false)
                .setDescription(CoinsHistory.Entry.Description.newBuilder()
                        .setKey(CoinsHistory.Entry.Description.Key.CHANGE_NAME))
                .setTransferable(500)
                .build());
        openPayments();
        device.step("tap coinsHistoryButton");
        String history = device.waitFor("name=historyPanel");
        assertTrue(history.contains("text=\"-500\"") && history.contains("text=\"Change Name\""));
    }

    private void openClaimCoupon() {
        openAccountActions();
        device.step("tap claimCouponButton");
        device.waitFor("name=couponTextField");
    }

    @Test
    public void aCouponCodeThatDoesNotExistIsRefused() {
        openClaimCoupon();
        device.step("type couponTextField NOSUCHCODE");
        device.step("tap claimButton");
        // An unknown code gets the same message as a used or expired one, and no coins are added.
        device.waitFor("name=messageLabel text=\"Already claimed or expired\"");
        assertEquals(0, account.getCoins());
    }

    @Test
    public void claimACouponOnce() {
        store.getRecords().addCoupon("WELCOME500", BenefitType.TRANSFERABLE_COINS_500);
        openClaimCoupon();
        device.step("type couponTextField WELCOME500");
        device.step("tap claimButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals(500, account.getCoins());
        // Claiming the code again in the records gives null, so it works only once.
        assertNull(store.getRecords().claimCoupon("WELCOME500"));
    }

    @Test
    public void comparePremiumPlans() {
        openAccountActions();
        device.step("tap buyPremiumButton");
        device.waitFor("name=moreOptionsButton");
        String plans = device.step("tap moreOptionsButton");
        assertTrue(plans.contains("name=addPremiumButton") && plans.contains("name=addBronzeButton")
                && plans.contains("name=addGoldButton"));
        // The plans list bronze at 10.00 and gold at 30.00.
        assertTrue(plans.contains("text=\"Bronze title: 10.00\"") && plans.contains("text=\"Gold title: 30.00\""));
    }

    @Test
    public void buyThirtyDaysOfPremiumWithCoins() {
        store.addCoins(account, 600);
        openAccountActions();
        device.step("tap buyPremiumButton");
        device.waitFor("name=addPremiumButton");
        device.step("tap addPremiumButton");
        device.waitFor("name=daysSelectBox");
        device.step("tap daysSelectBox");
        device.step("tap Days: 30");
        // The price line reads 500 coins for 30 days against the 600 held.
        assertTrue(device.step("wait 10").contains("text=\"Price: 500 coins, you have 600\""));
        device.step("tap buyPremiumButton");
        device.waitFor("text=\"Done!\"");
        device.step("tap closeButton");
        device.waitFor("screen CharacterListScreen");
        // 600 − 500 leaves 100 coins, and the expiry lies more than 29 days ahead, a day short of
        // the 30 bought to leave a margin.
        assertEquals(100, account.getCoins());
        assertTrue(store.getRecords().getPremium(account).getExpirySeconds() * 1000L
                > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
    }

    @Test
    public void upgradingRunningPremiumToBronzeTellsItsCreditAndNewEndDate() {
        // ten days and a half hour of premium left: half of it, five days, counts as bronze
        long now = System.currentTimeMillis();
        // Default premium ends 10 days and 30 minutes from now, given in seconds.
        store.getRecords().setPremium(account, new AccountRecords.Premium(PremiumState.DEFAULT,
                TimeUnit.MILLISECONDS.toSeconds(now) + TimeUnit.DAYS.toSeconds(10)
                        + TimeUnit.MINUTES.toSeconds(30)));
        openAccountActions();
        device.step("tap buyPremiumButton");
        device.waitFor("name=moreOptionsButton");
        device.step("tap moreOptionsButton");
        device.waitFor("name=addBronzeButton");
        device.step("tap addBronzeButton");
        // the tier names come in their colors; the sentence ends on the day the bronze premium ends
        String credit = textOf(device.waitFor("name=upgradingPremiumLabel"), "upgradingPremiumLabel");
        String start = "Upgrading from [#9badb7ff]default[] to [#c98a4bff]bronze[] premium: the [#9badb7ff]default[]"
                + " premium you have left, 10 days, counts as 5 days of [#c98a4bff]bronze[] premium, so your"
                + " [#c98a4bff]bronze[] premium lasts until ";
        assertTrue(credit, credit.startsWith(start) && credit.endsWith("."));
        // the credit and the 30 days of the plan count from today
        long days = TimeUnit.DAYS.toMillis(35) + TimeUnit.MINUTES.toMillis(15);
        // The date must fall between one second before the start of the test plus that span and
        // the current time plus that span.
        assertTrue(credit, readsTimeBetween(credit.substring(start.length(), credit.length() - 1), "yyyy-MM-dd",
                now - 1000 + days, System.currentTimeMillis() + days));
    }

    @Test
    public void claimAReferralThatReachedItsLevelAndRemoveAnother() {
        Store.Account veteran = store.addAccount("veteran@example.com", "secret123");
        // The first referred account has a level 300 character, which has reached the referrer's
        // level; the second has a level 5 character, which has not.
        store.addCharacter(veteran, "Rookie", 300, 1, store.getWorlds().get(0));
        Store.Account newcomer = store.addAccount("newcomer@example.com", "secret123");
        store.addCharacter(newcomer, "Sprout", 5, 1, store.getWorlds().get(0));
        long referred = System.currentTimeMillis();
        store.getRecords().addReferral(account, veteran);
        store.getRecords().addReferral(account, newcomer);
        openAccountActions();
        device.step("tap referralsButton");
        String referrals = device.waitFor("name=referralList");
        // The account's referral code is shown with {RAINBOW} markup.
        assertTrue(referrals.contains("text=\"{RAINBOW}" + server.AccountRecords.referralCode(account) + "\""));
        // the window tells what a referral brings, the referrer's part as the claim below gives it
        assertTrue(referrals, referrals.contains("text=\"Once a friend who joined with your code reaches level 5, they get"
                + " 7 days of premium; you can claim 7 days of premium and 500 coins when they reach level 300.\""));
        // a referral expires 180 days after the account was referred
        String details = device.step("tap Rookie");
        // The expiry date must fall 180 days after the referral, within the time this test took.
        long days = TimeUnit.DAYS.toMillis(180);
        assertTrue(details, readsTimeBetween(textOf(details, "expiryDateLabel"), "yyyy-MM-dd",
                referred - 1000 + days, System.currentTimeMillis() + days));
        device.step("tap claimButton");
        device.step("tap confirmButton");
        device.waitFor("name=backButton");
        // seven days of premium and 500 coins
        assertTrue(store.getRecords().getPremium(account).getExpirySeconds() * 1000L
                > System.currentTimeMillis() + 6L * 24 * 3600 * 1000);
        assertEquals(500, account.getCoins());
        device.step("tap backButton");
        device.waitFor("name=referralList");
        device.step("tap Sprout");
        device.step("tap removeButton");
        device.step("tap confirmButton");
        // After the removal the list holds only the level 300 referral, and the records keep one.
        device.waitFor("items=[Rookie] ");
        assertEquals(1, store.getRecords().getReferrals(account).size());
    }

    @Test
    public void deleteTheAccountThenUndeleteItAfterLoggingInAgain() {
        openAccountActions();
        device.step("tap deleteAccountButton");
        device.step("tap deleteButton");
        device.waitFor("name=successLabel");
        device.step("tap closeButton");
        device.waitFor("screen EntranceScreen");
        // A deletion time above zero means the account is scheduled for deletion.
        assertTrue(store.getRecords().getDeletionSeconds(account) > 0);
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        // the program tells of the deletion on the character list and offers to undo it
        assertTrue(device.waitFor("name=scheduledForDeletionDialog").contains("text=\"Your account will be deleted in 29 days 23 hours. Undelete it to keep it.\""));
        device.step("tap undeleteButton");
        device.waitFor("name=deleteButton text=\"Undelete\"");
        device.step("tap deleteButton");
        device.waitFor("name=successLabel text=\"Undeleted\"");
        // Undeleting resets the deletion time to 0.
        assertEquals(0, store.getRecords().getDeletionSeconds(account));
    }

    private Store.Character listForSale(String name, long minimumPrice, long instantPrice) {
        // Every listing is made by one seller account: the account is created on the first call
        // and reused on later ones.
        Store.Account seller = store.findAccount("seller@example.com") != null ? store.findAccount("seller@example.com")
                : store.addAccount("seller@example.com", "secret123");
        // The character is at level 50; it is listed with the given minimum and instant prices.
        Store.Character character = store.addCharacter(seller, name, 50, 2, store.getWorlds().get(0));
        store.getMarket().list(seller, character, minimumPrice, instantPrice);
        return character;
    }

    @Test
    public void browseTheCharacterMarketAndBuyACharacterInstantly() {
        long listed = System.currentTimeMillis();
        Store.Character mercen = listForSale("Mercen", 300, 800);
        store.addCoins(account, 1000);
        openAccountActions();
        device.step("tap characterMarketButton");
        assertTrue(device.waitFor("name=charactersTable").contains("text=\"Mercen\""));
        device.step("tap buyButton");
        // his details: the listing ends 7 days after it was put up
        String details = device.waitFor("name=actionsButton");
        long week = TimeUnit.DAYS.toMillis(7);
        // The listing ends seven days after it was put up, shown to the minute.
        assertTrue(details, readsTimeBetween(textOf(details, "endDateLabel"), "yyyy-MM-dd HH:mm",
                listed - 1000 + week, System.currentTimeMillis() + week));
        device.step("tap actionsButton");
        device.step("tap instantBidButton");
        device.step("tap confirmButton");
        device.waitFor("name=closeButton");
        // 1000 coins minus the instant price of 800 leaves 200, and the character now belongs to
        // the account.
        assertEquals(200, account.getCoins());
        assertEquals(mercen, account.getCharacter("Mercen"));
    }

    @Test
    public void bidOnACharacterThenCancelABidFromTheListOfBids() {
        listForSale("Mercen", 300, 800);
        Store.Character archer = listForSale("Archer", 100, 0);
        store.addCoins(account, 1100);
        // A bid of 100 on the second listing is placed directly through the market, which leaves
        // 1000 of the 1100 coins.
        assertTrue(store.getMarket().bid(account, archer.getName(), 100));
        openAccountActions();
        device.step("tap characterMarketButton");
        device.waitFor("name=charactersTable");
        device.step("tap buyButton");
        device.waitFor("name=actionsButton");
        device.step("tap actionsButton");
        // the field offers the least bid the listing takes
        assertTrue(device.step("wait 1").contains("name=bidTextField text=\"300\""));
        device.step("tap bidButton");
        device.step("tap confirmButton");
        device.waitFor("name=closeButton");
        // 1000 − 300 for the second bid leaves 700.
        assertEquals(700, account.getCoins());
        device.step("tap closeButton");
        // The details now show that the account holds the bid.
        assertTrue(device.waitFor("name=actionsButton").contains("name=ownsBidLabel"));
        device.step("tap mainDialogCloseButton");
        device.waitFor("name=playerBidsButton");
        device.step("tap playerBidsButton");
        // the bids by listing with their time left, Mercen's first: the first row opens its character
        device.waitFor("name=nameList items=[Mercen - 6d 23h, Archer - 6d 23h]");
        device.step("tap Mercen - 6d 23h");
        device.waitFor("name=actionsButton");
        device.step("tap actionsButton");
        device.step("tap cancelBidButton");
        device.step("tap confirmButton");
        device.waitFor("name=closeButton");
        // Mercen's bid of 300 comes back, less the fee of 50
        assertEquals(950, account.getCoins());
    }

    @Test
    public void sellACharacterThenWithdrawIt() {
        // 200 coins cover a 50-coin fee for listing and another for withdrawing.
        store.addCoins(account, 200);
        // characters are sold from level 10 on
        store.addCharacter(account, "Borin", 20, 1, store.getWorlds().get(0));
        openAccountActions();
        device.step("tap sellPlayerButton");
        device.waitFor("name=addButton");
        // the field starts at the least price, 50: a 0 makes it 500
        device.step("type minimumBuyPriceTextField 0");
        assertTrue(device.step("tap addButton").contains("text=\"Put Borin on the character market with a minimum bid of 500 coins?\""));
        device.step("tap confirmButton");
        device.waitFor("text=\"Done!\"");
        // 200 − 50 for the listing leaves 150.
        assertEquals(150, account.getCoins());
        device.step("tap closeButton");
        // The market shows the level 20 character as owned by the player.
        assertTrue(device.waitFor("name=charactersTable").contains("text=\"Borin Player owner\""));
        device.step("tap buyButton");
        device.waitFor("name=actionsButton");
        device.step("tap actionsButton");
        device.step("tap withdrawButton");
        device.step("tap confirmButton");
        device.waitFor("name=closeButton");
        // Withdrawing costs another 50, so 150 becomes 100 and the listing is gone.
        assertEquals(100, account.getCoins());
        assertNull(store.getMarket().getListing("Borin"));
    }

    @Test
    public void exportHotkeysAndImportThemIntoAnotherCharacter() {
        // A second character, at level 20, gives the export and the import two different
        // characters.
        store.addCharacter(account, "Borin", 20, 1, store.getWorlds().get(0));
        openAccountActions();
        device.step("tap importHotkeysButton");
        device.waitFor("name=exportTextButton");
        device.step("tap exportTextButton");
        device.waitFor("text=\"Exported\"");
        device.step("tap closeButton");
        device.step("tap characterSelectBox");
        // The import target is the level 1 character added in start().
        device.step("tap Fenna");
        device.step("tap importTextButton");
        device.step("tap confirmButton");
        device.waitFor("text=\"Imported\"");
        device.step("tap closeButton");
        // Replacing the clipboard with text that is not hotkeys makes the next import fail.
        Gdx.app.getClipboard().setContents("not hotkeys");
        device.step("tap importTextButton");
        device.step("tap confirmButton");
        device.waitFor("text=\"Import failed\"");
    }

    @Test
    public void linkTwitchClaimADropAndUnlink() {
        // A drop worth 500 transferable coins waits for the account; claiming it after linking
        // must credit those 500 coins.
        store.getSocialLinks().addDrop(account, BenefitType.TRANSFERABLE_COINS_500);
        openAccountActions();
        device.step("tap twitchButton");
        device.waitFor("name=linkButton");
        device.step("tap linkButton");
        device.step("type tokenTextField streamer42");
        device.step("tap linkAccountButton");
        device.waitFor("name=closeLinkTwitchDialogButton");
        device.step("tap closeLinkTwitchDialogButton");
        assertTrue(device.waitFor("name=twitchLoginLabel").contains("text=\"streamer42\""));
        device.step("tap claimButton");
        device.waitFor("name=closeClaimTwitchDropDialogButton");
        assertEquals(500, account.getCoins());
        device.step("tap closeClaimTwitchDropDialogButton");
        device.waitFor("name=unlinkButton");
        device.step("tap unlinkButton");
        device.step("tap unlinkAccountButton");
        device.waitFor("name=responseLabel text=\"Done!\"");
        // Unlinking leaves an empty login for that provider.
        assertEquals("", store.getSocialLinks().getLogin(account, app.proto.ServerMessage.SocialAccount.Provider.TWITCH));
    }

    @Test
    public void linkDiscordAndUnlink() {
        openAccountActions();
        device.step("tap discordButton");
        device.waitFor("name=linkButton");
        device.step("tap linkButton");
        device.step("type tokenTextField gamer#1234");
        device.step("tap linkAccountButton");
        device.waitFor("name=closeLinkDiscordDialogButton");
        device.step("tap closeLinkDiscordDialogButton");
        assertTrue(device.waitFor("name=discordLoginLabel").contains("text=\"gamer#1234\""));
        device.step("tap unlinkButton");
        device.step("tap unlinkAccountButton");
        device.waitFor("name=responseLabel text=\"Done!\"");
        assertEquals("", store.getSocialLinks().getLogin(account, app.proto.ServerMessage.SocialAccount.Provider.DISCORD));
    }

    @Test
    public void followASocialMediumForADayOfPremium() {
        // This test logs in through the entrance screens itself, because the follow button is
        // shown after logging in rather than in the hub.
        device.step("tap continueButton");
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        device.waitFor("name=followUsButton");
        device.step("tap followUsButton");
        device.waitFor("name=youtubeMediaButton");
        device.step("tap youtubeMediaButton");
        device.waitFor("name=responseLabel text=\"Done!\"");
        // Following one medium gives a day of premium, checked as more than 23 hours to leave a
        // margin.
        assertTrue(store.getRecords().getPremium(account).getExpirySeconds() * 1000L
                > System.currentTimeMillis() + 23L * 3600 * 1000);
    }

    @Test
    public void buyPremiumThroughThePromotionOfferedOnArrival() {
        store.addCoins(account, 600);
        // The promotion ends an hour from now, so the program offers it on login.
        store.getRecords().setPromotionEndSeconds(account, System.currentTimeMillis() / 1000 + 3600);
        device.logIn("demo@example.com", "demo1234");
        device.waitFor("name=premiumPromotionDialog");
        device.step("tap addPremiumButton");
        device.waitFor("screen AddPremiumPromotionScreen");
        device.waitFor("text=\"{RAINBOW}Congratulations\"");
        // 600 − 500 leaves 100; the promotion is used up and its end is cleared to 0.
        assertEquals(100, account.getCoins());
        assertEquals(0, store.getRecords().getPromotionEndSeconds(account));
        // The promotion gives 60 days, checked as more than 59.
        assertTrue(store.getRecords().getPremium(account).getExpirySeconds() * 1000L
                > System.currentTimeMillis() + 59L * 24 * 3600 * 1000);
    }

    @Test
    public void claimAPremiumPrizeForACharacter() {
        // One prize waits to be claimed; it goes to the account's level 1 character.
        store.getRecords().setPremiumPrizes(account, 1);
        device.logIn("demo@example.com", "demo1234");
        device.waitFor("name=premiumPrizesToClaimDialog");
        device.step("tap claimButton");
        device.waitFor("screen ClaimPremiumPrizeScreen");
        device.step("tap claimButton");
        device.waitFor("name=prizeTable");
        Store.Character fenna = account.getCharacter("Fenna");
        // The prize is either one mount or one pet.
        assertEquals(1, fenna.getLooks().getMounts().size() + fenna.getLooks().getPets().size());
        assertEquals(0, store.getRecords().getPremiumPrizes(account));
        device.step("tap okButton");
        device.waitFor("screen CharacterListScreen");
    }

    @Test
    public void theGoldPrizesListsWhatAPrizeMayBe() {
        openAccountActions();
        device.step("tap buyPremiumButton");
        device.waitFor("name=moreOptionsButton");
        device.step("tap moreOptionsButton");
        device.step("tap goldPrizesButton");
        // The gold prizes dialog lists the animals a prize may be.
        assertTrue(device.waitFor("name=premiumPrizesDialog").contains("Owl, Cat, Camel, Horse,"));
    }

    // The rules the jobs rest on.

    @Test
    public void premiumBeyondTheBalanceIsNotBoughtAndOffersToBuyCoins() {
        // 100 coins are less than the 500 that 30 days cost.
        store.addCoins(account, 100);
        openAccountActions();
        device.step("tap buyPremiumButton");
        device.waitFor("name=addPremiumButton");
        device.step("tap addPremiumButton");
        device.waitFor("name=daysSelectBox");
        assertTrue(device.step("tap buyPremiumButton").contains("name=noShopCoinsDialog"));
        assertEquals(100, account.getCoins());
        // The premium expiry stays 0, so no premium was bought.
        assertEquals(0, store.getRecords().getPremium(account).getExpirySeconds());
    }

    @Test
    public void aBidBeyondTheBalanceIsNotPlaced() {
        listForSale("Mercen", 300, 800);
        // 200 coins are less than the listing's minimum bid of 300.
        store.addCoins(account, 200);
        openAccountActions();
        device.step("tap characterMarketButton");
        device.waitFor("name=charactersTable");
        device.step("tap buyButton");
        device.waitFor("name=actionsButton");
        device.step("tap actionsButton");
        device.step("tap bidButton");
        device.step("tap confirmButton");
        device.waitFor("name=noShopCoinsDialog");
        assertEquals(200, account.getCoins());
        // No bidder is recorded on the listing.
        assertNull(store.getMarket().getListing("Mercen").getBidder());
    }

    @Test
    public void belowLevelTenCoinsAreNotSold() {
        // The only character is the level 1 one added in start(), below the level 10 needed, so
        // the shop says "Cant buy".
        openAccountActions();
        device.step("tap buyCoinsButton");
        assertTrue(device.waitFor("name=shopCoinsDialog").contains("text=\"Cant buy\""));
    }

    @Test
    public void thePromotionBeyondTheBalanceIsNotBought() {
        // As with buying premium in the hub, 100 coins do not cover the promotion's 500.
        store.addCoins(account, 100);
        store.getRecords().setPromotionEndSeconds(account, System.currentTimeMillis() / 1000 + 3600);
        device.logIn("demo@example.com", "demo1234");
        device.waitFor("name=premiumPromotionDialog");
        assertTrue(device.step("tap addPremiumButton").contains("name=noShopCoinsDialog"));
        assertEquals(100, account.getCoins());
        assertEquals(0, store.getRecords().getPremium(account).getExpirySeconds());
    }

    @Test
    public void aPendingPaymentKeepsANewOneFromBeingCreated() {
        addPendingPayment();
        String payments = openPayments();
        // While a payment is pending, the create button is disabled.
        assertTrue(payments.contains("name=createPaymentButton text=\"Create payment\" disabled"));
    }

    @Test
    public void aReferralBelowItsLevelCannotBeClaimed() {
        Store.Account newcomer = store.addAccount("newcomer@example.com", "secret123");
        store.addCharacter(newcomer, "Sprout", 5, 1, store.getWorlds().get(0));
        // The referred account's only character is level 5, below the level 300 that a claim
        // needs.
        store.getRecords().addReferral(account, newcomer);
        openAccountActions();
        device.step("tap referralsButton");
        device.waitFor("name=referralList");
        // The claim button is shown but disabled.
        assertTrue(device.step("tap Sprout").contains("name=claimButton text=\"Claim\" disabled"));
    }
}
