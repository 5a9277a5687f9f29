package app.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.proto.BenefitTemplate.Payment;
import app.proto.ItemProto.ItemStack;
import app.proto.ModerationPackets.Roles.PlayerRole;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The figures that the screens show from what the stand-in servers keep, from the program's start:
 * stamina, the moderation warning and the announcements, the tracked monster, the market's coins,
 * the premium screen's layout and the referral reminder. Fenna, level 30, has finished the first
 * quest (5102), which unlocks the windows.
 */
public class FiguresJobsTest extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        character = startWithFenna(30);
    }

    /** Taps the actor of that name once it shows. */
    private String tap(String name) {
        device.waitFor("name=" + name);
        return device.step("tap " + name);
    }

    @Test
    public void theStatusWindowShowsTheCharactersStamina() {
        character.setStamina(135);
        device.enterWorld("demo@example.com", "demo1234");
        tap("inventoryButton");
        tap("statusButton");
        device.waitFor("name=staminaLabel text=\"02:15\"");
    }

    @Test
    public void aWarningShowsOnceAfterLoginAndTheRunningAnnouncementsToo() {
        Store.Account staff = store.addAccount("ada@example.com", "ada12345");
        store.addCharacter(staff, "Ada", 1, 1, store.getWorlds().get(0));
        store.getModeration().setRole(staff, PlayerRole.ADMIN);
        // the staff account has no warning, which would come before the one-time password reminder
        device.logIn("ada@example.com", "ada12345");
        assertFalse(tap("oneTimePasswordWarningCloseButton").contains("warningReason"));
        tap("moreButton");
        tap("adminButton");
        device.waitFor("screen AdminMenuPage");
        tap("createAnnouncementButton");
        device.step("type enTextArea Double experience this weekend");
        tap("previewButton");
        tap("createButton");
        tap("confirmButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        tap("closeButton");
        tap("addEntryButton");
        device.step("type nameTextField Fenna");
        device.step("type hoursTextField 2");
        device.step("type publicCommentsTextArea Mind the language");
        tap("addButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        tap("closeButton");
        device.waitFor("name=addEntryButton");
        tap("mainDialogCloseButton");
        device.waitFor("name=deleteCharacterButton");
        tap("mainDialogCloseButton");
        tap("oneTimePasswordWarningCloseButton");
        tap("mainDialogCloseButton");
        device.waitFor("screen LoginScreen");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        tap("loginButton");
        assertTrue(device.waitFor("name=warningReasonLabel").contains("The moderator's comments: Mind the language"));
        tap("warningReasonCloseButton");
        device.waitFor("Double experience this weekend");
        tap("announcementsCloseButton");
        // back at the character list from the account's actions, the warning is not told again
        tap("moreButton");
        device.waitFor("name=deleteCharacterButton");
        tap("mainDialogCloseButton");
        assertFalse(device.waitFor("name=announcementsCloseButton").contains("warningReason"));
    }

    @Test
    public void theProgressRowTracksTheMonsterKilledLast() {
        // with the rat hunt (quest 1) done, a rat's kill moves no quest, whose row would show instead
        character.getCompletedQuests().add(1);
        device.enterWorld("demo@example.com", "demo1234");
        // the rat at 4,4 is the closest monster; its first tier takes 10 kills
        device.press(KeyEvent.KEYCODE_SPACE);
        device.waitFor("name=bestiaryLabel text=\"1/10\"");
    }

    @Test
    public void theMarketHeaderShowsTheShopCoinsAndTheTotalCoins() {
        store.addCoins(account, 300);
        character.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(8).setSlot(0).setInstanceId(0).build());
        MarketJobsTest.openMarket(device);
        tap("buySellButton");
        device.step("type nameTextField app");
        device.step("tap Apple (8)");
        device.waitFor("name=playerShopCoinsLabel text=\"Shop coins: 300 (300 coins in all)\"");
    }

    @Test
    public void thePremiumLayoutAndTheReferralReminderFollowTheAccountsRecords() {
        // Fenna's account was referred, Brom's was not and bought coins; both played 500 minutes
        Store.Account other = store.addAccount("brom@example.com", "brom1234");
        store.addCharacter(other, "Brom", 30, 1, store.getWorlds().get(0)).addPlayTime(30_000);
        character.addPlayTime(30_000);
        store.getRecords().addReferral(other, account);
        store.getRecords().addPendingPayment(other, Payment.getDefaultInstance());
        store.getRecords().completePendingPayment(other);
        // the rules reminder, but no referral reminder; a first-time buyer sees one plan
        device.logIn("demo@example.com", "demo1234");
        assertFalse(tap("rulesWarningCloseButton").contains("referralsInfo"));
        tap("moreButton");
        tap("buyPremiumButton");
        tap("moreOptionsButton");
        device.waitFor("name=addGoldButton");
        tap("mainDialogCloseButton");
        device.waitFor("name=deleteCharacterButton");
        tap("mainDialogCloseButton");
        device.waitFor("screen CharacterListScreen");
        tap("mainDialogCloseButton");
        device.waitFor("screen LoginScreen");
        device.step("type emailTextField brom@example.com");
        device.step("type passwordTextField brom1234");
        tap("loginButton");
        tap("referralsInfoCloseButton");
        tap("moreButton");
        tap("buyPremiumButton");
        assertFalse(device.waitFor("name=addGoldButton").contains("moreOptionsButton"));
    }
}
