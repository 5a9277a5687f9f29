package app.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.client.SummonTypes;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.config.ClientVersion;
import app.entity.Entity;
import app.messages.GameMessages;
import app.net.ChannelWriter;
import app.net.ResponseChannel;
import app.proto.Body.Cell2;
import app.proto.HeroTask.TaskInfo.TaskType;
import app.proto.ModerationPackets.Roles.PlayerRole;
import app.scene.SettingsStore;
import app.server.VersionInfoLoader;
import app.sync.ClientInfoProvider;
import app.util.Language;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.protobuf.ByteString;

import device.Device;
import device.DeviceTest;

import java.lang.reflect.Field;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandInServers;
import server.Store;

/**
 * The notices that the stand-in servers send as what triggers them happens in them, each shown by
 * the program from its start: the shutdown, the global war, a monster's respawn, the welcome sign,
 * a watch of the player; and the boss, the story and the raid that the announcer follows.
 */
public class NoticeJobsTest extends DeviceTest {

    @Before
    public void start() throws Exception {
        startServers();
        device = Device.start();
    }

    private GameWorld world() {
        return device.context().getGame();
    }

    @Test
    public void theServersTellThePlayersTheyShutDownAndCloseThen() {
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device.enterWorld("demo@example.com", "demo1234");
        servers.shutDown(5);
        device.waitFor("name=announcementLabel text=\"The server shuts down in 5 seconds.\"");
        device.waitFor("screen ConnectScreen");
    }

    /**
     * The veteran of a level high enough for the war fights it on the stand-in world, away from its
     * own.
     */
    private void goToWar() throws Exception {
        store.setGlobalWarWorld(store.getWorlds().get(0));
        store.joinGlobalWar(store.addCharacter(account, "Veteran", 120, 1, store.addWorld("Oldworld",
                InetAddress.getLoopbackAddress().getHostAddress(), StandInServers.WORLD_PORT, false)));
    }

    @Test
    public void theGlobalWarRunsEndsAndStarts() throws Exception {
        goToWar();
        device.enterWorld("demo@example.com", "demo1234");
        // the war's world tells its fighter that the war runs, which the HUD announces a while later
        device.waitFor("text=\"Global war active\"");
        Store.World war = store.getGlobalWarWorld();
        store.setGlobalWarWorld(null);
        device.waitFor("text=\"Global war ended\"");
        store.setGlobalWarWorld(war);
        device.waitFor("text=\"Global war started\"");
    }

    @Test
    public void aFighterOfAnEndedWarLeavesItBeforeItPlays() throws Exception {
        goToWar();
        store.setGlobalWarWorld(null);
        device.logIn("demo@example.com", "demo1234");
        device.step("tap rejoinButton");
        device.waitFor("text=\"Not in global war\"");
        device.step("tap closeButton");
        device.step("tap loginButton");
        device.step("type emailTextField demo@example.com");
        device.step("type passwordTextField demo1234");
        device.step("tap loginButton");
        device.waitFor("name=globalWarButton");
    }

    @Test
    public void theWorldWarnsOfAMonsterComingBack() {
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> world().getEntities().size >= 3);
        Entity rat = null;
        for (Entity entity : world().getEntities().values()) {
            rat = entity.getCell().equals(Cell2.newBuilder().setX(4).setY(4).setZ(0).build()) ? entity : rat;
        }
        long id = rat.getId();
        device.press(KeyEvent.KEYCODE_SPACE);
        device.await(() -> !world().getSummons().isEmpty());
        assertFalse(world().getEntities().containsKey(id));
        assertEquals(SummonTypes.Kind.RESPAWN_WARNING, world().getSummons().first().getKind());
        device.await(() -> world().getEntities().containsKey(id));
    }

    @Test
    public void aNewCharacterIsWelcomedOnItsFirstEntry() {
        // a character that never entered a world goes to the world list first
        store.addCharacter(account, "Borin", 1, 1, null);
        device.logIn("demo@example.com", "demo1234");
        device.step("tap rejoinButton");
        // the regions, once their pings are in
        device.waitFor("items=[Europe]");
        device.step("tap continueButton");
        device.waitFor("name=joinButton");
        device.step("tap joinButton");
        device.step("tap confirmButton");
        device.waitFor("name=saveButton");
        // the sign comes after the world's first answer, which opens the clothing
        device.await(() -> world().getHazards().size > 0);
        // the sign stands east of the entry; the first run's clothing and controls come first
        assertEquals(TaskType.WELCOME, world().getHazards().get(Cell2.newBuilder().setX(4).setY(3).setZ(0).build())
                .getType());
        device.step("tap saveButton");
        device.waitFor("name=okButton");
        device.step("tap okButton");
        device.await(() -> world().getPanelMode() == PanelMode.WAITING_WELCOME);
        assertTrue(world().getHazards().size > 0);
    }

    /**
     * A staff account's rewarded watch of the character, headless through the program's stream
     * connection as the watch screen starts it.
     */
    private ChannelWriter watch(String name) {
        Store.Account staff = store.addAccount("staff@example.com", "staff1234");
        store.getModeration().setRole(staff, PlayerRole.ADMIN);
        ChannelWriter streams = new ChannelWriter();
        ResponseChannel channel = streams.connect(InetAddress.getLoopbackAddress().getHostAddress(),
                StandInServers.WORLD_PORT + StandInServers.STREAM_PORT_OFFSET);
        ClientVersion version = new VersionInfoLoader(new InternalFileHandleResolver())
                .load(null, "version", Gdx.files.internal("version"), null);
        channel.setClientInfoProvider(new ClientInfoProvider(version,
                new app.platform.ApiClient(RuntimeEnvironment.getApplication()), () -> "staff"));
        channel.send(GameMessages.ClientEvent.newBuilder().setWatch(GameMessages.WatchRequest.newBuilder()
                .setLoginKey(ByteString.copyFrom(channel.getSecurity().getCodec().encrypt(store.newLoginKey(staff))))
                .setCharacterName(name).setRewarded(true)).build());
        return streams;
    }

    @Test
    public void aWatchedPlayerIsToldOfItsStreamAndRewardedWhenTheRewardedWatchEnds() {
        Store.Character fenna = store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device.enterWorld("demo@example.com", "demo1234");
        ChannelWriter watch = watch("Fenna");
        device.waitFor("name=announcementLabel text=\"Stream start\"");
        watch.getActiveTask().cancel();
        device.waitFor("text=\"Rewarded stream\"");
        // the gold the client adds with the reward
        assertEquals(10, fenna.getGold());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAnnouncerNamesTheBossThenTellsTheStoryAndTheRaidOnceItFalls() throws Exception {
        // a mage (320 mana, fireball from level 3) in the village square, the story's cell
        store.addCharacter(account, "Fenna", 10, 2, store.getWorlds().get(0));
        device.enterWorld("demo@example.com", "demo1234");
        // the voice lines the announcer has played
        Field lines = SettingsStore.class.getDeclaredField("lines");
        lines.setAccessible(true);
        ObjectMap<String, ?> played = (ObjectMap<String, ?>) lines.get(device.context().getBossAnnouncer().getAnnouncer());
        device.await(() -> played.containsKey("boss_3"));
        device.settings().setLockMonsterTarget(false);
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        device.step("tap spellButton");
        device.step("tap Fireball");
        // four fireballs take the skeleton's 120 health: the story of the square while it is away
        burn("Skeleton", 4);
        device.await(() -> played.containsKey("story_1_1"));
        assertFalse(played.containsKey("raid"));
        // the rat king's fighter is in the raid's rage, told once the skeleton falls again
        burn("Rat King", 1);
        device.await(() -> world().getEffects().containsKey(CombatKind.RAID_RAGE));
        burn("Skeleton", 4);
        device.await(() -> played.containsKey("raid"));
    }

    /**
     * Targets the monster of that name with the attack key and casts the fireball at it that many
     * times, each once the last one's exhaustion ran out.
     */
    private void burn(String name, int casts) {
        Entity target;
        do {
            device.press(KeyEvent.KEYCODE_SPACE);
            target = world().getEntities().get(world().getTargetTimer().getTargetId());
        } while (target == null || !name.equals(target.getDisplayName(Language.ENGLISH)));
        for (int i = 0; i < casts; i++) {
            long cast = System.currentTimeMillis();
            device.step("tap castButton");
            device.await(() -> world().getSessionData() == null && world().getDelay() <= 0
                    && System.currentTimeMillis() > cast + 2100);
        }
    }
}
