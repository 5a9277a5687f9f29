// Stands in for the game world server's talks with NPCs that have no shop: the NPCs of the game
// data (src/main/assets/data/npcs.data) with answers, the dialog a player near one is in, and the
// stage each chosen answer leads to.
package server;

import app.data.GameDataProto.NpcDefinition;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;
import app.world.WorldProto;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A player who steps within talking range of an NPC with answers is told, in its own entity's
 * profile, the world's NPC dialogs and that it is in that NPC's; one who steps away, that it is in
 * none. A chosen answer moves the NPC, as the player sees it, to the stage the answer leads to.
 */
public class NpcDialogs {

    /** How near the player must stand to talk, as the client's taps on an NPC reach. */
    static final int TALK_RANGE = 2;

    private final Map<Integer, NpcDefinition> talking = new HashMap<>();
    private final WorldProto.World.Builder dialogs = WorldProto.World.newBuilder();
    /** The NPC each player's dialog is with; 0: none. */
    private final Map<Connection, Integer> talks = new HashMap<>();

    public NpcDialogs(WorldMap map) {
        for (NpcDefinition npc : DataFile.read(new FileHandle(new File(WorldMap.DATA, "npcs.data")),
                NpcDefinition.getDefaultInstance())) {
            if (npc.getAnswersCount() > 0) {
                talking.put(npc.getId(), npc);
                WorldProto.World.NpcDialog.Builder dialog = dialogs.addDialogsBuilder().setNpcId(npc.getId());
                // each answer is open while the NPC's condition holds
                npc.getAnswersList().forEach(answer -> dialog.addOptionsBuilder().setText(answer.getText())
                        .setCondition(npc.getCondition()));
            }
        }
        map.watchSteps(this::stepped);
    }

    private synchronized void stepped(Connection connection, Body.Cell2 cell) {
        int near = 0;
        for (int[] placement : ShopService.PLACEMENTS) {
            if (talking.containsKey(placement[0]) && Math.abs(placement[1] - cell.getX()) <= TALK_RANGE
                    && Math.abs(placement[2] - cell.getY()) <= TALK_RANGE) {
                near = placement[0];
            }
        }
        if (talks.getOrDefault(connection, 0) == near) {
            return;
        }
        talks.put(connection, near);
        send(connection, GameMessages.ServerEvent.newBuilder().setEntitySpawn(GameMessages.EntitySpawn.newBuilder()
                .setEntity(PlayerPetBuilder.newBuilder().setId(connection.getAccount().getId())
                        .setProfile(PlayerPetBuilder.Profile.newBuilder()
                                .setAppearance(connection.getCharacter().getLooks().getAppearance())
                                .setWorld(dialogs).setDialogNpcId(near)))).build());
    }

    /**
     * Answers a chosen answer of the NPC the player talks with: the NPC, at the answer's stage.
     *
     * @return false when the message is none, for another service to answer
     */
    public synchronized boolean handle(Connection connection, ClientMessage.ActionMessage message) {
        if (!message.getTaskUpdate().hasChoice()) {
            return false;
        }
        NpcDefinition npc = talking.get(talks.getOrDefault(connection, 0));
        int index = message.getTaskUpdate().getChoice().getOptionIndex();
        for (int i = 0; i < ShopService.PLACEMENTS.length; i++) {
            int[] placement = ShopService.PLACEMENTS[i];
            if (npc != null && placement[0] == npc.getId() && index >= 0 && index < npc.getAnswersCount()) {
                send(connection, GameMessages.ServerEvent.newBuilder().setEntitySpawn(GameMessages.EntitySpawn.newBuilder()
                        .setEntity(PlayerPetBuilder.newBuilder().setId(ShopService.NPC_IDS + i + 1)
                                .setCell(Body.Cell2.newBuilder().setX(placement[1]).setY(placement[2]).setZ(0))
                                .setMount(PlayerPetBuilder.Npc.newBuilder().setTypeId(npc.getId())
                                        .setStage(npc.getAnswers(index).getNextStage())))).build());
            }
        }
        return true;
    }

    private void send(Connection connection, GameMessages.ServerEvent event) {
        try {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder().setEvent(event))
                    .build());
        } catch (IOException e) {
            // the player left the world
        }
    }
}
