// Stands in for the game world server's side of the moderation commands: what a moderator's command
// does to the characters in the world (a teleport, a kick, a captcha, a pet's name), the chat lines
// it checks, and the mutes that the world's chat holds to.
package server;

import app.messages.GameMessages;
import app.proto.Body;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ModerationPackets.ModerationCommand;
import app.proto.ModerationPackets.ModerationResult;
import app.proto.ServerProto;

import proto.SyncProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries out the moderation commands on this world's map and players: the temple is the map's
 * entry, where the players enter.
 */
public class WorldModeration {

    static final Body.Cell2 TEMPLE = Body.Cell2.newBuilder()
            .setX(WorldServer.SPAWN_X).setY(WorldServer.SPAWN_Y).setZ(0).build();

    private final Store store;
    private final WorldMap map;
    private final OnlineService online;
    private final ChatService chat;

    public WorldModeration(Store store, WorldMap map, OnlineService online, ChatService chat) {
        this.store = store;
        this.map = map;
        this.online = online;
        this.chat = chat;
    }

    /**
     * The staff's character goes to the place the teleport names.
     *
     * @return whether the world knows the place and the character went
     */
    boolean teleport(Connection connection, String place) throws IOException {
        return ModerationService.DESTINATIONS.contains(place) && map.teleport(connection, TEMPLE);
    }

    /**
     * Carries out a command on the named character: go to it, send it to the temple, kick it, ask
     * it a captcha, reset its pet's name, check its chat lines. A command that needs the character
     * in the world fails when it is not.
     */
    ModerationResult.Builder carryOut(Connection connection, ModerationCommand command, Store.Character target)
            throws IOException {
        ModerationResult.Builder result = ModerationResult.newBuilder().setCode(ModerationResult.ErrorCode.SUCCESSFUL);
        Connection player = online.connectionOf(target.getName());
        Body.Cell2 cell = player == null ? null : map.getCell(player.getAccount().getId());
        if (command.hasResetPetName()) {
            target.getLooks().getPetNames().remove(command.getResetPetName().getPetId());
        } else if (command.hasCheckMessage()) {
            List<String> lines = new ArrayList<>();
            for (String line : chat.linesOf(target.getName())) {
                if (line.contains(command.getCheckMessage().getMessage())) {
                    lines.add(line);
                }
            }
            return lines.isEmpty() ? result.setCode(ModerationResult.ErrorCode.OTHER_ERROR)
                    : result.setPayload(target.getName() + ": " + String.join(" / ", lines));
        } else if (cell == null) {
            result.setCode(ModerationResult.ErrorCode.OTHER_ERROR);
        } else if (command.hasGoTo()) {
            map.teleport(connection, cell);
        } else if (command.hasSendToTemple()) {
            map.teleport(player, TEMPLE);
        } else if (command.hasKick()) {
            // its client goes back to the character list
            player.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setNotice(ServerProto.Notice.newBuilder().setCode(ServerProto.Notice.Code.LOGOUT))).build());
            player.close();
        } else if (command.hasShowCaptcha()) {
            store.getModeration().getCaptchas().add(target.getName());
            player.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setSync(SyncProto.SyncMessage.newBuilder().setCaptchaRequest(CaptchaProto.CaptchaRequest.getDefaultInstance())))
                    .build());
        }
        return result;
    }

    /**
     * Takes a captcha's answer, and refuses the chat line of a muted player, telling it why.
     *
     * @return false when the message is neither, or a chat line for the chat to hear
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character == null) {
            return false;
        }
        if (message.getSettingsUpdate().hasCaptchaAnswer()) {
            store.getModeration().getCaptchas().remove(character.getName());
            return true;
        }
        if (!message.hasChatRequest() || !store.getModeration().isMuted(character.getName())) {
            return false;
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(GameMessages.ServerEvent.newBuilder()
                        .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel("You are muted."))))
                .build());
        return true;
    }
}
