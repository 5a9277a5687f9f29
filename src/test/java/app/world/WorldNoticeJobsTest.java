package app.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.SoundCatalog;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.entity.Chain;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ModerationPackets.Roles.PlayerRole;
import app.proto.PlayerStateHolder.DailyRewardState;
import app.ui3.ZoomContainer;
import app.util.Language;

import android.view.KeyEvent;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import game.hero.ButtonIds.EffectKind.ButtonAction;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The world's notices, from the program's start against the stand-in servers: the help-wanted
 * badge, a HUD button's glow, a refused logout, the reports' notices, the session counters and an
 * NPC's line. Brom is another account's character.
 */
public class WorldNoticeJobsTest extends DeviceTest {

    private Store.Account broms;

    @Before
    public void start() throws Exception {
        startServers();
        broms = store.addAccount("brom@example.com", "brom1234");
        store.addCharacter(broms, "Brom", 1, 1, store.getWorlds().get(0));
    }

    /** Fenna, at that level, having finished the first quest (5102), which opens the HUD's windows. */
    private Store.Character fenna(int level) {
        Store.Character fenna = store.addCharacter(account, "Fenna", level, 1, store.getWorlds().get(0));
        fenna.getCompletedQuests().add(5102);
        return fenna;
    }

    private GameWorld world() {
        return device.context().getGame();
    }

    private void enter() throws Exception {
        device = Device.start();
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> world().getEntities().size >= 3);
    }

    private OtherPlayer enterBrom() throws Exception {
        OtherPlayer brom = new OtherPlayer();
        brom.start("brom@example.com", "brom1234", "Brom");
        device.await(() -> brom() != null);
        return brom;
    }

    private PlayerProfile brom() {
        for (Entity entity : world().getEntities().values()) {
            if (entity instanceof PlayerProfile && "Brom".equals(((PlayerProfile) entity).getName())) {
                return (PlayerProfile) entity;
            }
        }
        return null;
    }

    /** The actor with that name, shown or scrolled out of view. */
    private Actor find(String name) {
        for (Stage stage : device.stages()) {
            if (stage.getRoot().findActor(name) != null) {
                return stage.getRoot().findActor(name);
            }
        }
        return null;
    }

    /** The glow of the HUD button with that name, as its icon container shows it. */
    private ButtonAction effectOf(String button) {
        return find(button) == null ? null : ((ZoomContainer<?>) find(button).getParent()).getEffect();
    }

    @Test
    public void aPlayerAskingForHelpWithAQuestShowsTheBadge() throws Exception {
        fenna(20);
        enter();
        OtherPlayer brom = enterBrom();
        assertEquals(-1, brom().getJobId());
        // Brom asks for help with the rat hunt (data/quests.data quest 1)
        brom.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setHelpRequest(CaptchaProto.HelpRequest.newBuilder().setTaskId(1))).build());
        device.await(() -> brom().getJobId() == 1);
        // and tells it in the help channel
        device.await(() -> world().getChat().getLastLine() != null);
        assertEquals("Brom", world().getChat().getLastLine().getName());
        assertEquals("Rat Hunt", world().getChat().getLastLine().getText());
        brom.close();
    }

    @Test
    public void hudButtonsGlowForTheDailyRewardAndAReportsReply() throws Exception {
        store.getReports().getReports().add(CaptchaProto.Report.newBuilder().setId(1).setAuthor("Fenna").build());
        store.getModeration().setRole(broms, PlayerRole.ADMIN);
        // Fenna played yesterday
        store.getRewardRecords().setDaily(fenna(20), DailyRewardState.newBuilder()
                .setLoginPoints(1).setDaysPlayed(1).setCollected(true)
                .setLastLogin(System.currentTimeMillis() - 86_400_000L).build());
        enter();
        // a new day's reward is due: the inventory button, which leads to it, glows
        device.await(() -> effectOf("inventoryButton") == ButtonAction.GLOW);
        device.step("tap inventoryButton");
        OtherPlayer brom = enterBrom();
        brom.send(ClientMessage.ActionMessage.newBuilder().setReportRequest(CaptchaProto.ReportRequest.newBuilder()
                .setAction(CaptchaProto.ReportAction.newBuilder().setSendMessage(CaptchaProto.ReportAction.SendMessage
                        .newBuilder().setReportId(1).setText("Fixed")))).build());
        // the staff's reply: the containers button, which leads to the reports, glows
        device.await(() -> effectOf("containersButton") == ButtonAction.GLOW);
        brom.close();
    }

    @Test
    public void aLogoutIsRefusedWhileTheBattleFlagRuns() throws Exception {
        fenna(20);
        enter();
        device.press(KeyEvent.KEYCODE_SPACE);
        device.await(() -> world().getEffects().containsKey(CombatKind.BATTLE));
        // on the sanctuary floor the client lets the player log out; the world refuses
        device.walkTo(6, 4);
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        device.waitFor("name=logoutButton");
        device.step("tap logoutButton");
        device.waitFor("Logout error");
        assertTrue(device.screen().startsWith("screen GameScreen"));
    }

    @Test
    public void staffHearOfANewReportAndAPlayerIsReportedOnce() throws Exception {
        store.getReports().getReports().add(CaptchaProto.Report.newBuilder().setId(1).setAuthor("Fenna")
                .setTarget(CaptchaProto.Report.Target.newBuilder().setPlayer("Brom")).build());
        fenna(20);
        enter();
        store.getModeration().setRole(account, PlayerRole.ADMIN);
        OtherPlayer brom = enterBrom();
        brom.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setReportBatch(CaptchaProto.ReportBatch.newBuilder().setRecord(CaptchaProto.ReportBatch.ReportRecord
                        .newBuilder().setMessage("The door sticks")))).build());
        device.waitFor("New report");
        device.openContainer("players_onlineButton");
        device.waitFor("name=countLabel text=\"2\"");
        device.step("tap Brom");
        device.step("tap reportTextButton");
        device.step("type messageTextArea He took my loot");
        device.step("tap createTextButton");
        device.waitFor("Already reported");
        assertEquals(2, store.getReports().getReports().size());
        brom.close();
    }

    @Test
    public void aFullMailboxRefusesAMail() throws Exception {
        // Brom's mailbox keeps 20 mails (data/tiles.data, the mailbox's mail_limit)
        for (int i = 0; i < 20; i++) {
            store.getMail().mailsOf("Brom").add(CaptchaProto.MailEntry.newBuilder().setSender("Ada").build());
        }
        fenna(20);
        enter();
        device.await(() -> {
            device.tapCell(3, 2);
            device.frames(30);
            return device.screen().contains("name=goldTextField");
        });
        // a gold amount builds the mail's summary and its button
        device.step("type goldTextField 0");
        device.step("type messageTextField Hello");
        device.step("type playerTextField Brom");
        // the window, taller than the screen, dragged up by its title until its button shows
        device.step("drag Mail 0 -200");
        device.step("tap mailTextButton");
        device.waitFor("Too many mails");
        assertEquals(20, store.getMail().mailsOf("Brom").size());
    }

    @Test
    public void theStatusWindowCountsTheSessionsExperience() throws Exception {
        fenna(20);
        enter();
        device.press(KeyEvent.KEYCODE_SPACE);
        device.await(() -> world().getCounter() == 10);
        device.step("tap inventoryButton");
        device.step("tap statusButton");
        // the rat's 10 experience points since entering
        device.waitFor("name=sessionExperienceLabel text=\"10\"");
    }

    @Test
    public void theMerchantSaysItsLineAndASaleCountsAsGoldIncome() throws Exception {
        // the merchant's shop opens below level 20
        Store.Character fenna = fenna(2);
        fenna.getItems().getLoot().put(0, app.proto.ItemProto.ItemStack.newBuilder().setItemId(1).setCount(1)
                .build());
        enter();
        device.talkTo(2, 3, "name=itemList");
        device.step("tap sellLootButton");
        device.waitFor("text=\"25\"");
        device.step("tap sellAllLootButton");
        device.await(() -> fenna.getGold() == 25);
        device.await(() -> world().getTotalTime() == 25);
        // the merchant's line over it
        device.await(() -> world().getPlayer().getChains().get(1) != null);
        Chain line = world().getPlayer().getChains().get(1);
        assertEquals("Welcome! Have a look at my goods.", line.getText(Language.ENGLISH));
        assertEquals(2, world().getEntities().get(line.getOwnerId()).getCell().getX());
    }

    @Test
    public void theDoorSoundsWhenItIsUsed() throws Exception {
        fenna(20);
        enter();
        // the sound the world cues, played as the phone's sounds are: recorded here
        boolean[] played = {false};
        device.context().getSession().sounds().getExtras().getSounds(0, String.valueOf(SoundCatalog.DOOR_SOUND))
                .set(0, (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                        (proxy, method, args) -> {
                            played[0] |= method.getName().equals("play");
                            return method.getReturnType() == long.class ? 0L : null;
                        }));
        device.walkTo(6, 4);
        device.tapCell(7, 4);
        device.tapCell(7, 4);
        device.await(() -> played[0]);
    }
}
