package app.screens;

import static org.junit.Assert.assertTrue;

import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.Body.Cell2;
import app.proto.CaptchaProto;
import app.proto.ChatProto;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.ModerationPackets.ModerationCommand;
import app.proto.ModerationPackets.Roles.PlayerRole;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * The moderation commands, from the program's start against the stand-in servers: Maren, an admin
 * of level 10, and Fenna, a player of the demo account, enter the world at 3,3, the entry, which is
 * the temple.
 */
public class ModerationJobsTest extends DeviceTest {

    private Store.Character fenna;
    private Store.Account moderator;

    @Before
    public void start() throws Exception {
        startServers();
        fenna = store.addCharacter(account, "Fenna", 2, 1, store.getWorlds().get(0));
        moderator = store.addAccount("mod@example.com", "mod12345");
        // the first quest done opens the misc window, with the moderation console
        store.addCharacter(moderator, "Maren", 10, 1, store.getWorlds().get(0)).getCompletedQuests().add(5102);
        store.getModeration().setRole(moderator, PlayerRole.ADMIN);
        device = Device.start();
    }

    private Cell2 cellOf(String name) {
        for (Entity entity : device.context().getGame().getEntities().values()) {
            if (entity instanceof PlayerProfile && name.equals(((PlayerProfile) entity).getName())) {
                return entity.getCell();
            }
        }
        return null;
    }

    private static Cell2 cell(int x, int y) {
        return Cell2.newBuilder().setX(x).setY(y).setZ(0).build();
    }

    private static ClientMessage.ActionMessage chat(String text) {
        return ClientMessage.ActionMessage.newBuilder().setChatRequest(ChatProto.ChatRequest.newBuilder()
                .setBody(ChatProto.ChatRequest.ChatBody.newBuilder().setText(text))).build();
    }

    private static ClientMessage.ActionMessage moderation(ModerationCommand command) {
        return ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setModeration(command)).build();
    }

    @Test
    public void moderateAPlayerFromTheirInfo() throws Exception {
        fenna.getLooks().getPetNames().put(1, "Tom");
        fenna.getLooks().getPetNames().put(2, "Hoot");
        pickPlayersByTapping();
        device.enterWorldAsStaff("mod@example.com", "mod12345");
        OtherPlayer player = new OtherPlayer();
        player.start("demo@example.com", "demo1234", "Fenna");
        player.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        device.await(() -> cell(4, 3).equals(cellOf("Fenna")));
        player.send(chat("buy gold here"));
        // heard, the line is kept for the check below
        device.await(() -> player.received().toString().contains("buy gold here"));
        device.step("tap targetPlayersButton");
        device.tapCell(4, 3);
        device.tapCell(4, 3);
        device.step("tap playerButton");
        device.waitFor("name=moderateTextButton");
        device.step("tap moderateTextButton");
        // her chat lines, checked for a text
        device.step("tap checkMessageTextButton");
        device.step("type messageTextField gold");
        device.step("tap executeTextButton");
        device.waitFor("text=\"Moderation with payload succeeded Fenna: buy gold here\"");
        // muted, her next line is refused
        device.step("tap muteTextButton");
        device.step("tap executeTextButton");
        device.waitFor("text=\"Moderation succeeded\"");
        player.send(chat("more gold"));
        device.await(() -> player.received().toString().contains("You are muted."));
        assertTrue(!player.received().toString().contains("more gold"));
        // the name of her pet that the list shows first
        device.step("tap resetPetNameTextButton");
        device.waitFor("name=executeTextButton");
        device.step("tap executeTextButton");
        device.await(() -> fenna.getLooks().getPetNames().size() == 1);
        // the moderator goes to her cell, and sends her to the temple
        device.step("tap goToTextButton");
        device.await(() -> cell(4, 3).equals(device.context().getGame().getPosition()));
        device.step("tap sendToTempleTextButton");
        device.await(() -> cell(3, 3).equals(cellOf("Fenna")));
        // kicked, her client is told to leave; out of the world, she can't be sent anywhere
        device.step("tap kickTextButton");
        device.await(() -> player.received().toString().contains("notice {\n    code: LOGOUT"));
        device.await(() -> cellOf("Fenna") == null);
        device.step("tap sendToTempleTextButton");
        device.waitFor("text=\"Sync error\"");
        // the moderation console's temple button takes the moderator to the temple
        device.step("tap closeButton");
        device.step("tap inventoryButton");
        device.step("tap miscButton");
        device.step("tap moderationsButton");
        device.step("tap templeButton");
        device.await(() -> cell(3, 3).equals(device.context().getGame().getPosition()));
        player.close();
    }

    @Test
    public void aModeratorShowsAPlayerTheCaptchaAndKicksHer() throws Exception {
        device.enterWorld("demo@example.com", "demo1234");
        OtherPlayer maren = new OtherPlayer();
        maren.start("mod@example.com", "mod12345", "Maren");
        maren.send(moderation(ModerationCommand.newBuilder()
                .setShowCaptcha(ModerationCommand.ShowCaptcha.newBuilder().setName("Fenna")).build()));
        device.waitFor("text=\"Captcha\"");
        assertTrue(store.getModeration().getCaptchas().contains("Fenna"));
        device.step("tap button");
        device.await(() -> store.getModeration().getCaptchas().isEmpty());
        maren.send(moderation(ModerationCommand.newBuilder()
                .setKick(ModerationCommand.Kick.newBuilder().setName("Fenna")).build()));
        device.waitFor("screen CharacterListScreen");
        maren.close();
    }
}
