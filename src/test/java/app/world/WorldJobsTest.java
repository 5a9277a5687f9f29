package app.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.client.GameSettings;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.entity.Entity;
import app.entity.Monster;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.Body.Cell2;
import app.screens.GameScreen;
import app.ui3.TouchpadWidget;
import app.util.Language;

import android.view.KeyEvent;

import game.render.TargetCache;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The world jobs, from the program's start against the stand-in servers: the stand-in world's map
 * (data/maps.data map 1, walls around grass and water), the player entering at 3,3, a rat at 4,4, a
 * wolf pacing between 5,1 and 4,1, the skeleton, a boss, at 1,6 and the rat king, a raid monster, at
 * 2,6.
 */
public class WorldJobsTest extends DeviceTest {
    @Before
    public void start() throws Exception {
        startServers();
        store.addCharacter(account, "Fenna", 1, 1, store.getWorlds().get(0));
        device = Device.start();
        device.enterWorld("demo@example.com", "demo1234");
        // the player, then the map's four creatures one by one
        device.await(() -> device.context().getGame().getEntities().size >= 5);
    }

    /**
     * The player's settings, as the options panels keep them.
     */
    private GameSettings settings() {
        try {
            Field profile = GameScreen.class.getDeclaredField("profile");
            profile.setAccessible(true);
            return (GameSettings) profile.get(device.currentScreen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private GameWorld world() {
        return device.context().getGame();
    }

    private static Cell2 cell(int x, int y) {
        return Cell2.newBuilder().setX(x).setY(y).setZ(0).build();
    }

    /**
     * The monster with that English name.
     */
    private Entity monster(String name) {
        for (Entity entity : world().getEntities().values()) {
            if (entity instanceof Monster && name.equals(entity.getDisplayName(Language.ENGLISH))) {
                return entity;
            }
        }
        return null;
    }

    private Entity entityAt(int x, int y) {
        for (Entity entity : world().getEntities().values()) {
            if (entity.getCell().getX() == x && entity.getCell().getY() == y) {
                return entity;
            }
        }
        return null;
    }

    @Test
    public void enterTheWorldAndSeeTheMapTheCreaturesAndThePlayer() {
        assertEquals(cell(3, 3), world().getPosition());
        assertEquals("Fenna", world().getPlayer().getName());
        Entity rat = entityAt(4, 4);
        assertTrue(rat instanceof Monster);
        assertEquals("Rat", rat.getDisplayName(Language.ENGLISH));
        assertEquals(20, rat.getHealth());
        assertEquals(60, monster("Wolf").getHealth());
        // the map's 64 cells, a wall's layers blocking a path through it
        assertEquals(64, world().getTileEntries().size);
        assertEquals(3, world().getTileEntries().get(cell(0, 0)).getNorth());
    }

    @Test
    public void walkToATappedCellAroundTheWater() {
        device.tapCell(5, 3);
        device.await(() -> world().getPosition().equals(cell(5, 3)));
        assertEquals(cell(5, 3), world().getPlayer().getCell());
    }

    @Test
    public void tappingAWallMovesNobody() {
        device.tapCell(0, 3);
        device.frames(120);
        assertEquals(cell(3, 3), world().getPosition());
    }

    @Test
    public void walkWithTheArrowKeys() {
        device.press(KeyEvent.KEYCODE_DPAD_UP);
        device.await(() -> world().getPosition().equals(cell(3, 2)));
        device.frames(30);
        device.press(KeyEvent.KEYCODE_DPAD_LEFT);
        device.await(() -> world().getPosition().equals(cell(2, 2)));
    }

    @Test
    public void walkWithTheTouchpad() {
        device.dragActor(touchpad(), 80, 0);
        device.await(() -> world().getPosition().getX() > 3);
        assertEquals(3, world().getPosition().getY());
    }

    @Test
    public void pickAndClearATargetByTappingIt() {
        // the attack button's options: a monster target is not locked
        settings().setLockMonsterTarget(false);
        Entity rat = entityAt(4, 4);
        device.tapCell(4, 4);
        assertEquals(rat.getId(), world().getTargetTimer().getTargetId());
        device.waitFor("name=nameLabel text=\"Rat\"");
        device.tapCell(4, 4);
        assertEquals(-1, world().getTargetTimer().getTargetId());
        device.frames(30);
        assertFalse(device.screen().contains("name=targetActor"));
    }

    @Test
    public void cycleTheMonsterTargetsByHotkeyClosestFirst() {
        settings().setLockMonsterTarget(false);
        long rat = entityAt(4, 4).getId();
        long wolf = monster("Wolf").getId();
        device.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(rat, world().getTargetTimer().getTargetId());
        device.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(wolf, world().getTargetTimer().getTargetId());
        // the rat king and the skeleton in the far corner, then the rat again
        device.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(monster("Rat King").getId(), world().getTargetTimer().getTargetId());
        device.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(monster("Skeleton").getId(), world().getTargetTimer().getTargetId());
        device.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(rat, world().getTargetTimer().getTargetId());
    }

    @Test
    public void killsRaiseTheLevel() {
        device.tapCell(4, 2);
        device.await(() -> world().getPosition().equals(cell(4, 2)));
        Entity wolf = monster("Wolf");
        // the wolf, pacing next to the player, is the closest
        device.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(wolf.getId(), world().getTargetTimer().getTargetId());
        device.await(() -> !world().getEntities().containsKey(wolf.getId()));
        device.tapCell(4, 3);
        device.await(() -> world().getPosition().equals(cell(4, 3)));
        device.press(KeyEvent.KEYCODE_SPACE);
        // 40 experience points for the wolf and 10 for the rat: the 50 that level 1 takes
        device.waitFor("name=levelLabel text=\"Lv 2\"");
    }

    private Actor touchpad() {
        for (Stage stage : device.stages()) {
            for (Actor actor : stage.getRoot().getChildren()) {
                Actor found = touchpadIn(actor);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("No touchpad on\n" + device.screen());
    }

    private static Actor touchpadIn(Actor actor) {
        if (actor instanceof TouchpadWidget) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = touchpadIn(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLockedMonsterTargetStaysOnTapAndHotkey() {
        long rat = entityAt(4, 4).getId();
        device.press(KeyEvent.KEYCODE_SPACE);
        device.press(KeyEvent.KEYCODE_SPACE);
        device.tapCell(4, 4);
        assertEquals(rat, world().getTargetTimer().getTargetId());
    }

    @Test
    public void attackTheTargetNextToThePlayerUntilItDies() {
        Entity rat = entityAt(4, 4);
        long experience = world().getExperience();
        device.press(KeyEvent.KEYCODE_SPACE);
        device.waitFor("name=nameLabel text=\"Rat\"");
        // a hit a second, 10 of the rat's 20 health each
        device.await(() -> rat.getHealth() == 10);
        device.await(() -> !world().getEntities().containsKey(rat.getId()));
        assertEquals(0, rat.getHealth());
        device.await(() -> world().getExperience() == experience + 10);
        // 10 of the 50 experience points level 1 takes
        device.waitFor("AnimatedSlider value=0.2");
        // the rat hit back once before it died
        assertTrue(device.screen().contains("name=healthLabel text=\"95/100\""));
    }

    @Test
    public void theActiveQuestsBesideTheMinimapShowTheKills() {
        // the options: the minimap and the active quests shown
        settings().setShowMinimap(true);
        settings().setShowActiveQuests(true);
        device.waitFor("name=mapImage");
        device.press(KeyEvent.KEYCODE_SPACE);
        device.waitFor("text=\"Rat Hunt - 1/5\"");
    }

    @Test
    public void creaturesWalkDieAndAppearAgain() {
        Entity wolf = monster("Wolf");
        int x = wolf.getCell().getX();
        device.await(() -> wolf.getCell().getX() != x);
        Entity rat = monster("Rat");
        device.press(KeyEvent.KEYCODE_SPACE);
        device.await(() -> !world().getEntities().containsKey(rat.getId()));
        device.await(() -> monster("Rat") != null);
        assertEquals(cell(4, 4), monster("Rat").getCell());
        assertEquals(20, monster("Rat").getHealth());
    }

    @Test
    public void theGuidingArrowPointsAtTheNextQuestStage() {
        // the storyline's first stage asks for the rat hunt, whose step is at 6,4
        assertEquals(cell(6, 4), new TargetCache(world(), device.context().getSession()).get().getLocation());
        // the arrow shows from more than three cells away
        device.press(KeyEvent.KEYCODE_DPAD_LEFT);
        device.await(() -> world().getPosition().equals(cell(2, 3)));
        device.frames(10);
    }

    /**
     * The other player in the world with that name, or null.
     */
    private PlayerProfile player(String name) {
        for (Entity entity : world().getEntities().values()) {
            if (entity instanceof PlayerProfile && entity.getId() != world().getPlayer().getId()
                    && name.equals(((PlayerProfile) entity).getName())) {
                return (PlayerProfile) entity;
            }
        }
        return null;
    }

    /**
     * Brom, another account's character, enters the world.
     */
    private OtherPlayer enterOtherPlayer() throws Exception {
        Store store = servers.getStore();
        store.addCharacter(store.addAccount("other@example.com", "other1234"), "Brom", 1, 1, store.getWorlds().get(0));
        OtherPlayer other = new OtherPlayer();
        other.start("other@example.com", "other1234", "Brom");
        device.await(() -> player("Brom") != null);
        return other;
    }

    @Test
    public void seeAnotherPlayerEnterWalkAndLeave() throws Exception {
        OtherPlayer other = enterOtherPlayer();
        assertEquals(cell(3, 3), player("Brom").getCell());
        other.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        device.await(() -> player("Brom").getCell().equals(cell(4, 3)));
        // the other player was sent the device's player too
        device.await(() -> other.received().stream().anyMatch(message -> message.getPayload().getEvent()
                .getEntitySpawn().getEntity().getProfile().getName().equals("Fenna")));
        other.close();
        device.await(() -> player("Brom") == null);
    }

    @Test
    public void pickTheOtherPlayerAsFriendlyTargetByHotkey() throws Exception {
        enterOtherPlayer();
        // the rat is the attack target, Brom the friendly one
        device.press(KeyEvent.KEYCODE_SPACE);
        device.press(KeyEvent.KEYCODE_T);
        assertEquals(player("Brom").getId(), world().getTargetTimer().getFriendlyTargetId());
        assertEquals(entityAt(4, 4).getId(), world().getTargetTimer().getTargetId());
        device.waitFor("name=friendlyTargetActor");
    }

    @Test
    public void theHotkeyCyclesThroughTheFriendlyTargets() throws Exception {
        enterOtherPlayer();
        Store store = servers.getStore();
        store.addCharacter(store.addAccount("third@example.com", "third1234"), "Cato", 1, 1, store.getWorlds().get(0));
        new OtherPlayer().start("third@example.com", "third1234", "Cato");
        device.await(() -> player("Cato") != null);
        device.press(KeyEvent.KEYCODE_T);
        long first = world().getTargetTimer().getFriendlyTargetId();
        device.press(KeyEvent.KEYCODE_T);
        assertTrue(world().getTargetTimer().getFriendlyTargetId() != first);
        device.press(KeyEvent.KEYCODE_T);
        assertEquals(first, world().getTargetTimer().getFriendlyTargetId());
    }

    @Test
    public void openTheDoorNextToThePlayerAndWalkThrough() {
        device.walkTo(6, 4);
        // the first tap on the closed door sets the walk's target, the second uses the door
        device.tapCell(7, 4);
        device.tapCell(7, 4);
        device.await(() -> world().getTileEntries().get(cell(7, 4)).getGround() == 7);
        device.tapCell(7, 4);
        device.await(() -> world().getPosition().equals(cell(7, 4)));
    }

    @Test
    public void useTheDoorAgainAndAgain() {
        device.walkTo(6, 4);
        // the options: a tap uses the tile; the door's layers answer each use, so the next may follow
        settings().setClickToUseEnabled(true);
        device.tapCell(7, 4);
        device.await(() -> world().getTileEntries().get(cell(7, 4)).getGround() == 7);
        device.tapCell(7, 4);
        device.await(() -> world().getTileEntries().get(cell(7, 4)).getGround() == 6);
        device.tapCell(7, 4);
        device.await(() -> world().getTileEntries().get(cell(7, 4)).getGround() == 7);
    }

    @Test
    public void theBattleFlagShowsWhileThePlayerFights() {
        device.press(KeyEvent.KEYCODE_SPACE);
        device.await(() -> world().getEffects().containsKey(CombatKind.BATTLE));
        // the flag's minute counts down beside its icon; a tap on it tells what it is
        device.waitFor("name=remainingLabel text=\"5");
        device.step("tap playerFlagsAnimatedContainer");
        device.waitFor("name=nameLabel text=\"Battle\"");
    }
}
