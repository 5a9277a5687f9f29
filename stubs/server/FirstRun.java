// Stands in for a game world server's first run of a character: a character that enters a world for
// the first time is at the storyline's first stage and has chosen no clothing, and is welcomed by a
// sign beside the entry; saving its first outfit ends its first run.
package server;

import app.messages.GameMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.HeroTask;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The characters of the world that have not saved their first clothing.
 */
public class FirstRun {

    private final Set<Store.Character> unclothed = ConcurrentHashMap.newKeySet();

    /**
     * A character that enters, before it is placed in the world: one that never entered a world
     * starts its first run.
     */
    public void enter(Store.Character character) {
        if (character.getWorld() == null) {
            unclothed.add(character);
        }
    }

    /**
     * The part of the snapshot that tells the first run: stage 1 of a character without clothing.
     */
    public ServerProto.WorldSnapshot snapshot(Store.Character character) {
        PlayerPetBuilder.Profile.Builder profile = PlayerPetBuilder.Profile.newBuilder();
        if (unclothed.contains(character)) {
            profile.setStage(1).setClothing(false);
        }
        return ServerProto.WorldSnapshot.newBuilder()
                .setPlayerEntity(PlayerPetBuilder.newBuilder().setProfile(profile)).build();
    }

    /**
     * A character in its first run is sent the welcome sign, on the cell east of the entry, for the
     * time the task takes.
     */
    public void welcome(Connection connection) throws IOException {
        if (unclothed.contains(connection.getCharacter())) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setEvent(GameMessages.ServerEvent.newBuilder().setEntityAdded(GameMessages.EntityAdded.newBuilder()
                            .setTask(EventRequest.TaskRequest.newBuilder()
                                    .setType(HeroTask.TaskInfo.TaskType.WELCOME)
                                    .setDuration(HeroTask.TaskTiming.Duration.DURATION_20_SECONDS)
                                    .setCell(Body.Cell2.newBuilder().setX(WorldServer.SPAWN_X + 1)
                                            .setY(WorldServer.SPAWN_Y).setZ(0)))))).build());
        }
    }

    /**
     * An outfit saved ends the first run; the cosmetics service answers the request, so this
     * returns false.
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) {
        if (message.hasClientRequest() && message.getClientRequest().getArgs().hasOutfit()) {
            unclothed.remove(connection.getCharacter());
        }
        return false;
    }
}
