package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.proto.Body.Cell2;
import app.proto.ItemProto.ItemStack;
import app.world.GameContext;

import com.badlogic.gdx.math.Vector2;

import device.Device;
import device.DeviceTest;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServers;
import server.Store;

/**
 * The market jobs, from the program's start against the stand-in servers: the market keeper
 * (data/npcs.data NPC 13) stands at 2,4 beside the player entering at 3,3.
 */
public class MarketJobsTest extends DeviceTest {

    private StandInServers servers;
    private Store store;
    private Store.Character character;
    private Device device;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        store = servers.getStore();
        Store.Account account = store.addAccount("demo@example.com", "demo1234");
        character = store.addCharacter(account, "Fenna", 2, 1, store.getWorlds().get(0));
        character.setGold(500);
        character.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(8).setSlot(0).setInstanceId(0).build());
        device = Device.start();
    }

    @After
    public void stop() throws Exception {
        servers.close();
    }

    private GameContext context() {
        try {
            Field services = GameScreen.class.getDeclaredField("services");
            services.setAccessible(true);
            return (GameContext) services.get(device.currentScreen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out on\n" + device.screen());
            }
            device.frame();
        }
    }

    private void tapCell(int x, int y) {
        game.render.CameraHolder camera = context().getTimer();
        Cell2 player = context().getGame().getPosition();
        Vector2 offset = camera.getOffset();
        float worldX = offset.x + (x - player.getX() + camera.getOffsetX()) * 32 + 16;
        float fromTop = offset.y + (y - player.getY() + camera.getOffsetY()) * 32 + 16;
        Vector2 screen = camera.getViewport().project(new Vector2(worldX, camera.getScreenSize().y - fromTop));
        device.tapAt(screen.x, Device.HEIGHT - screen.y);
    }

    /**
     * Logs in, enters the world and taps the market keeper, waiting until the market shows.
     */
    private String openMarket() {
        device.enterWorld("demo@example.com", "demo1234");
        await(() -> {
            int npcs = 0;
            for (Entity entity : context().getGame().getEntities().values()) {
                npcs += entity instanceof ActiveMount ? 1 : 0;
            }
            return npcs >= 2;
        });
        tapCell(2, 4);
        return device.waitFor("name=buySellButton");
    }

    @Test
    public void openTheMarket() {
        String screen = openMarket();
        System.out.println(screen);
    }
}
