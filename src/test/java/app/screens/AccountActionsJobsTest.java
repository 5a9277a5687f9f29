package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import device.Device;
import device.DeviceTest;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.OneTimePassword;
import server.StandInServers;
import server.Store;

/**
 * The jobs of the account actions hub, from the program's start against the stand-in servers.
 */
public class AccountActionsJobsTest extends DeviceTest {

    private StandInServers servers;
    private Store store;
    private Store.Account account;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        store = servers.getStore();
        account = store.addAccount("demo@example.com", "demo1234");
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device = Device.start();
    }

    @After
    public void stop() throws Exception {
        servers.close();
    }

    private String openAccountActions() {
        device.step("tap continueButton");
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        device.waitFor("screen CharacterListScreen");
        device.step("tap moreButton");
        return device.waitFor("name=deleteCharacterButton");
    }

    @Test
    public void theHubShowsEveryActionAndTheAccountsCoins() {
        store.addCoins(account, 2000);
        String hub = openAccountActions();
        for (String action : new String[] {"buyCoins", "buyPremium", "characterMarket", "sellPlayer",
                "joinGlobalWar", "changePassword", "changeEmail", "referrals", "claimCoupon",
                "setOneTimePassword", "deleteAccount", "importHotkeys", "twitch", "discord"}) {
            assertTrue(action, hub.contains("name=" + action + "Button"));
        }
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
        device.step("tap changePasswordButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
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
        assertEquals(100, account.getCoins());
    }

    @Test
    public void setTheOneTimePasswordFromItsQrCodeThenUnsetIt() {
        openAccountActions();
        device.step("tap setOneTimePasswordButton");
        device.step("tap setNewTextButton");
        device.step("tap qrImage");
        String uri = Gdx.app.getClipboard().getContents();
        String secret = uri.substring(uri.indexOf("secret=") + 7, uri.indexOf('&'));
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
        assertNull(account.getOneTimePasswordSecret());
    }

    @Test
    public void joinTheGlobalWarAndLeaveIt() throws Exception {
        Store.World war = store.addWorld("Warfront", InetAddress.getLoopbackAddress().getHostAddress(),
                StandInServers.WORLD_PORT, false);
        store.setGlobalWarWorld(war);
        // the war takes characters of the worlds that the world list hides
        Store.World old = store.addWorld("Oldworld", war.getHost(), war.getPort(), false);
        old.setHidden(true);
        Store.Character veteran = store.addCharacter(account, "Veteran", 120, 1, old);
        openAccountActions();
        device.step("tap joinGlobalWarButton");
        device.waitFor("name=joinWarButton");
        device.step("tap joinWarButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals(war, veteran.getWorld());
        device.step("tap closeButton");
        device.waitFor("screen CharacterListScreen");
        device.step("tap moreButton");
        device.waitFor("name=joinGlobalWarButton");
        device.step("tap joinGlobalWarButton");
        device.waitFor("name=leaveWarButton");
        device.step("tap leaveWarButton");
        device.waitFor("name=messageLabel text=\"Done!\"");
        assertEquals(old, veteran.getWorld());
    }
}
