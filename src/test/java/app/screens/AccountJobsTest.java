/*
 * Runs the program's account screens end to end through a Device that takes text commands such as
 * tap, type and drag and answers with a text dump of the screen, then checks the outcome in that
 * dump and in the server-side Store. Before each test the servers start, the inherited account
 * gets a character Fenna on the store's first world, and a new device opens on the welcome screen.
 * step gives the screen right after a command, while waitFor is used where the wanted text may
 * appear only later.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceTest;

import org.junit.Before;
import org.junit.Test;

import server.OneTimePassword;
import server.Store;

/**
 * The account jobs, from the program's start against the stand-in servers.
 */
public class AccountJobsTest extends DeviceTest {
    @Before
    public void start() throws Exception {
        startServers();
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device = Device.start();
    }

    /**
     * Expects the welcome screen: continue leads to the entrance, the first loginButton tap opens
     * the form and the second submits it once both fields are typed. The dump is taken right after
     * that tap, so a caller can read the form's own state, such as a disabled button, before any
     * reply.
     */
    private String login(String email, String password) {
        device.step("tap continueButton");
        device.step("tap loginButton");
        device.step("type emailTextField " + email);
        device.step("type passwordTextField " + password);
        return device.step("tap loginButton");
    }

    @Test
    public void startShowsWelcomeThenTheEntranceMenu() {
        assertTrue(device.screen().startsWith("screen WelcomeScreen"));
        String entrance = device.step("tap continueButton");
        assertTrue(entrance.startsWith("screen EntranceScreen"));
        assertTrue(entrance.contains("name=newAccountButton") && entrance.contains("name=loginButton"));
    }

    @Test
    public void loginWithEmailAndPasswordListsTheAccount() {
        login("demo@example.com", "demo1234");
        String list = device.waitFor("screen CharacterListScreen");
        assertTrue(list.contains("name=emailLabel text=\"demo@example.com\""));
    }

    @Test
    public void wrongPasswordShowsItsErrorAndBadEmailKeepsLoginDisabled() {
        // The address "demo@example" has no dot after the at sign, and the dump taken after the
        // submit tap still shows the login button disabled.
        String typed = login("demo@example", "demo1234");
        assertTrue(typed.contains("name=loginButton text=\"Login\" disabled"));
        // Closing the dialog returns to the entrance, whose loginButton opens the form again for a
        // well-formed address with a wrong password.
        device.step("tap mainDialogCloseButton");
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField wrongpass1");
        device.step("tap loginButton");
        // A refused password shows the login key error together with the way into account recovery
        // that the recovery test relies on.
        assertTrue(device.waitFor("name=getLoginKeyErrorLabel").contains("name=recoverAccountButton"));
    }

    @Test
    public void loginWithOneTimePassword() {
        Store.Account account = store.findAccount("demo@example.com");
        // The secret is set on the server's account before logging in, so the server asks for a
        // second factor after the password.
        account.setOneTimePasswordSecret("JBFHX9CSUMMI2IFV");
        login("demo@example.com", "demo1234");
        device.waitFor("name=oneTimePasswordTextField");
        // The code is computed from the same secret and the current clock at the moment of typing.
        device.step("type oneTimePasswordTextField "
                + OneTimePassword.codeAt("JBFHX9CSUMMI2IFV", System.currentTimeMillis()));
        device.step("tap continueButton");
        device.waitFor("screen CharacterListScreen");
    }

    @Test
    public void quickPlayMakesAGuestWithACharacterAndChoosesAWorld() {
        // quick play offers a name from a list that holds Fenna's
        Store.Account demo = store.findAccount("demo@example.com");
        store.deleteCharacter(demo, demo.getCharacter("Fenna"));
        String name = device.quickPlay();
        assertTrue(device.screen().contains("name=worldNameLabel text=\"Stand-in\""));
        // The name quick play reports must exist as a character in the store, so the guest was
        // made on the server and not only on the device.
        assertNotNull(store.findCharacter(name));
    }

    @Test
    public void createAnAccountWithEmailAndPassword() {
        device.step("tap continueButton");
        device.step("tap newAccountButton");
        device.step("tap continueWithEmailButton");
        device.step("type emailTextField new@example.com");
        device.step("type passwordTextField secret123");
        device.step("tap createAccountButton");
        device.step("tap confirmButton");
        device.waitFor("screen NewCharacterScreen");
        // Authentication takes the client-side hash of the password, so the plain text is hashed
        // the same way before asking the store.
        assertNotNull(store.authenticate("new@example.com", Store.clientHash("secret123")));
    }

    @Test
    public void recoverTheAccountAndSetANewPasswordWithTheCode() {
        login("demo@example.com", "wrongpass1");
        // The failed login is there only to bring up the recover button.
        device.waitFor("name=recoverAccountButton");
        device.step("tap recoverAccountButton");
        device.step("type emailTextField demo@example.com");
        // The first tap opened the recovery form; this second one sends the request for the typed
        // address.
        device.step("tap recoverAccountButton");
        device.waitFor("name=closeButton");
        device.step("tap closeButton");
        device.waitFor("screen RecoveryCodeScreen");
        // No mail is read: the code is taken directly from the store's account record.
        String code = store.findAccount("demo@example.com").getRecoveryCode();
        device.step("type emailTextField demo@example.com");
        device.step("type codeTextField " + code);
        device.step("type passwordTextField newpass12");
        device.step("tap recoverButton");
        device.waitFor("name=closeButton");
        device.step("tap closeButton");
        device.waitFor("screen LoginScreen");
        assertEquals("demo@example.com",
                store.authenticate("demo@example.com", Store.clientHash("newpass12")).getEmail());
    }

    /**
     * Ends with the More menu open; like login it must start from the welcome screen.
     */
    private void openMore() {
        device.step("tap continueButton");
        // the entrance offers More from its second showing on
        device.step("tap loginButton");
        device.step("tap mainDialogCloseButton");
        device.step("tap moreButton");
    }

    @Test
    public void moreShowsCreditsAndResetsThePreferences() {
        openMore();
        assertTrue(device.step("tap creditsButton").startsWith("screen CreditsScreen"));
        device.step("tap mainDialogCloseButton");
        device.step("tap resetPreferencesButton");
        device.step("tap confirmButton");
        // the program loads again and greets as on its first start
        device.waitFor("screen WelcomeScreen");
    }

    @Test
    public void clearTheDownloadedCache() {
        openMore();
        device.step("tap clearCacheButton");
        device.step("tap confirmButton");
        device.waitFor("screen EntranceScreen");
    }

    @Test
    public void changedOptionsStay() {
        openMore();
        device.step("tap optionsButton");
        // Dragging 400 to the left pushes the slider past its low end, so its value becomes 0.0.
        device.step("drag soundVolumeSlider -400 0");
        device.step("tap animatedBackgroundCheckBox");
        device.step("tap mainDialogCloseButton");
        String options = device.step("tap optionsButton");
        assertTrue(options.contains("name=soundVolumeSlider value=0.0"));
        // Closing and reopening the dialog reads the settings back; for the check box the dump
        // line must end right after its label, with no state word after it.
        assertTrue(options.contains("name=animatedBackgroundCheckBox text=\"Animated background\"\n"));
    }

    @Test
    public void rememberedCredentialsLogInAgainWithTheStoredKey() {
        device.step("tap continueButton");
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap saveCredentialsCheckBox");
        device.step("tap loginButton");
        device.waitFor("screen CharacterListScreen");
        // The first close leaves the character list for the login form and the second leaves the
        // form, landing on the entrance.
        device.step("tap mainDialogCloseButton");
        assertTrue(device.step("tap mainDialogCloseButton").startsWith("screen EntranceScreen"));
        // Tapping login now passes through the account creation screen and reaches the character
        // list without any typing, using the key saved by the ticked box.
        assertTrue(device.step("tap loginButton").startsWith("screen AccountCreationScreen"));
        device.waitFor("screen CharacterListScreen");
    }
}
