package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.client.GameSettings;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.ServerProto;
import app.proto.TradeMessages;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServers;
import server.Store;

/**
 * The trade jobs, from the program's start against the stand-in servers, with another player,
 * Brand, who steps from the spawn at 3,3 to 4,3 beside the device's player.
 */
public class TradeJobsTest extends DeviceTest {

    private StandInServers servers;
    private Store.Character character;
    private Store.Character partner;
    private Device device;
    private OtherPlayer other;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start(StandInServers.ACCOUNT_PORT, StandInServers.WORLD_PORT);
        Store store = servers.getStore();
        character = store.addCharacter(store.addAccount("demo@example.com", "demo1234"), "Fenna", 2, 1, store.getWorlds().get(0));
        character.setGold(100);
        partner = store.addCharacter(store.addAccount("other@example.com", "other1234"), "Brand", 2, 1, store.getWorlds().get(0));
        partner.setGold(50);
        device = Device.start();
    }

    @After
    public void stop() throws Exception {
        if (other != null) {
            other.close();
        }
        servers.close();
    }

    private GameSettings settings() {
        try {
            Field profile = GameScreen.class.getDeclaredField("profile");
            profile.setAccessible(true);
            return (GameSettings) profile.get(device.currentScreen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private PlayerProfile brand() {
        for (Entity entity : device.context().getGame().getEntities().values()) {
            if (entity instanceof PlayerProfile && "Brand".equals(((PlayerProfile) entity).getName())) {
                return (PlayerProfile) entity;
            }
        }
        return null;
    }

    /** Enters the world, lets Brand in beside the player and opens the trade with Brand. */
    private String openTrade() throws Exception {
        device.enterWorld("demo@example.com", "demo1234");
        other = new OtherPlayer();
        other.start("other@example.com", "other1234", "Brand");
        device.await(() -> brand() != null);
        other.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        device.await(() -> brand().getCell().getX() == 4);
        // the options that show the button that targets players (no touchpad, no locked target) and
        // let a tap on a player mark it rather than swap places with it
        GameSettings settings = settings();
        settings.setAutoSwapPlayers(false);
        settings.setTouchpadType(proto.ControlState.ControlMode.NONE);
        settings.setLockMonsterTarget(false);
        device.frames(10);
        device.step("tap targetPlayersButton");
        // the first tap marks the player, the second targets it
        device.tapCell(4, 3);
        device.frames(10);
        device.tapCell(4, 3);
        device.waitFor("name=tradeButton");
        device.step("tap tradeButton");
        return device.waitFor("name=startTradeButton");
    }

    /** Offers Brand the 5 apples of the backpack and 10 gold, and starts the trade. */
    private void offerApplesAndGold() {
        device.step("tap backpackPanel/itemSlot1");
        device.step("tap goldTextField");
        device.step("press DEL");
        device.step("type goldTextField 10");
        device.waitFor("name=goldTaxLabel text=\"Taxed gold: 1\"");
        device.step("tap startTradeButton");
    }

    private TradeMessages.TradeUpdate lastTradeUpdate() {
        TradeMessages.TradeUpdate update = null;
        for (ServerProto.Message message : other.received()) {
            update = message.getPayload().hasTrade() ? message.getPayload().getTrade() : update;
        }
        return update;
    }

    @Test
    public void offerATradeAndWaitForThePartner() throws Exception {
        openTrade();
        offerApplesAndGold();
        device.waitFor("name=waitingLabel text=\"Waiting: Brand\"");
        // Brand is shown the offer: the apples and the gold, from the device's player
        device.await(() -> lastTradeUpdate() != null);
        TradeMessages.TradeUpdate shown = lastTradeUpdate();
        assertEquals(device.context().getGame().getPlayerId(), shown.getPartnerId());
        assertEquals(10, shown.getOffer().getGold());
        assertEquals(5, shown.getOffer().getInventory().getItem(0).getCount());
        // waiting, the player can't start another trade; the gold stays until both accept
        assertEquals(100, character.getGold());
    }

    @Test
    public void acceptATrade() throws Exception {
        openTrade();
        offerApplesAndGold();
        device.waitFor("name=waitingLabel");
        device.await(() -> lastTradeUpdate() != null);
        TradeMessages.TradeOffer fennas = lastTradeUpdate().getOffer();
        // Brand offers 30 gold back: the waiting window shows both offers
        other.send(ClientMessage.ActionMessage.newBuilder().setTradeRequest(TradeMessages.TradeRequest.newBuilder()
                .setOffer(TradeMessages.TradeOffer.newBuilder().setId(device.context().getGame().getPlayerId()).setGold(30))).build());
        String screen = device.waitFor("name=acceptTradeButton");
        assertTrue(screen.contains("name=otherOfferedItemsLabel text=\"Offered items: Brand\""));
        device.step("tap acceptTradeButton");
        // the accept window waits for Brand
        device.waitFor("name=waitingLabel text=\"Waiting\"");
        other.send(ClientMessage.ActionMessage.newBuilder().setTradeRequest(TradeMessages.TradeRequest.newBuilder()
                .setOffer(fennas)).build());
        // 100 - 10 and its tax of 1 + 30; Brand: 50 - 30 and its tax of 3 + 10, and the apples
        // the apples leave her backpack after both golds moved
        device.await(() -> !character.getItems().getBackpack().containsKey(1));
        assertEquals(119, character.getGold());
        assertEquals(27, partner.getGold());
        assertEquals(5, partner.getItems().getBackpack().get(1).getCount());
    }
}
