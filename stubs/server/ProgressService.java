// Stands in for a game world server's progress: the quests a character finished (data/quests.data)
// and the quest rewards it claimed; it keeps a request for help with a quest, which the other players
// see as a badge over the player and hear in the help channel.
package server;

import app.data.MapChangeModule.MapChangeCollection;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.ActionMessages;
import app.proto.Body;
import app.proto.CaptchaProto;
import app.proto.ChatProto;
import app.proto.ClientMessage;
import app.proto.ItemCounts.RewardBundle.RewardEntry;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;

import com.badlogic.gdx.files.FileHandle;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers the progress requests of a world connection: a quest's reward is given once the
 * character finished the quest, one time.
 */
public class ProgressService {

    private final Map<Integer, MapChangeCollection> quests = new HashMap<>();
    /** The quests whose reward each character collected, by quest id. */
    private final Map<Store.Character, Set<Integer>> collected = new HashMap<>();
    /** The quest each character asked for help with. */
    private final Map<Store.Character, Integer> helps = new HashMap<>();
    private final InventoryService inventory;
    private final WorldMap map;
    private final ChatService chat;

    public ProgressService(InventoryService inventory, WorldMap map, ChatService chat) {
        this.inventory = inventory;
        this.map = map;
        this.chat = chat;
        for (MapChangeCollection quest : DataFile.read(new FileHandle(new File(WorldMap.DATA, "quests.data")),
                MapChangeCollection.getDefaultInstance())) {
            quests.put(quest.getId(), quest);
        }
    }

    /**
     * The character entering the world on this connection is told which rewards it collected.
     */
    public void enter(Connection connection, Store.Character character) throws IOException {
        for (int quest : collected(character)) {
            send(connection, GameMessages.ServerEvent.newBuilder()
                    .setTileFlag(GameMessages.TileFlag.newBuilder().setTileId(quest)).build());
        }
    }

    private synchronized Set<Integer> collected(Store.Character character) {
        return collected.computeIfAbsent(character, c -> new HashSet<>());
    }

    /**
     * @return false when the message is no progress request, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character != null && message.hasSettingsUpdate() && message.getSettingsUpdate().hasHelpRequest()) {
            help(connection, character, message.getSettingsUpdate().getHelpRequest().getTaskId());
            return true;
        }
        if (character == null || !message.hasClientRequest() || !message.getClientRequest().hasClaim()) {
            return false;
        }
        claim(connection, character, message.getClientRequest().getClaim());
        return true;
    }

    /**
     * The player's entity with the quest it asks help with (Profile.job_id), while the quest is
     * not finished.
     */
    public synchronized PlayerPetBuilder withHelp(Store.Character character, PlayerPetBuilder player) {
        Integer quest = helps.get(character);
        return quest == null || character.getCompletedQuests().contains(quest) ? player
                : player.toBuilder().setProfile(player.getProfile().toBuilder().setJobId(quest)).build();
    }

    /**
     * Help is asked with a quest of data/quests.data that the character has not finished; any
     * other is refused. The request is kept: the other players see the player anew with it, and
     * the world's players hear it in the help channel.
     */
    private void help(Connection connection, Store.Character character, int questId) throws IOException {
        boolean open = quests.containsKey(questId) && !character.getCompletedQuests().contains(questId);
        if (open) {
            synchronized (this) {
                helps.put(character, questId);
            }
            map.change(connection, player -> withHelp(character, player));
            // the world's players hear it in the help channel, with the quest and where the player stands
            CaptchaProto.Quest.Builder quest = CaptchaProto.Quest.newBuilder().setName(character.getName()).setQuestId(questId);
            Body.Cell2 at = map.getCell(connection.getAccount().getId());
            if (at != null) {
                quest.setMap(at);
            }
            chat.tell(GameMessages.ChatMessage.newBuilder().setAuthor(character.getName())
                    .setText(quests.get(questId).getName().getEnglish())
                    .setChannel(ChatProto.ChatMessage.newBuilder().setType(ChatProto.ChatMessage.ChatMessageType.HELP))
                    .setQuest(quest).build());
        }
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setSync(SyncProto.SyncMessage.newBuilder().setReputationJobResult(SyncProto.ReputationJobResult
                        .newBuilder().setCode(open ? SyncProto.ReputationJobResult.ErrorCode.SUCCESSFUL
                                : SyncProto.ReputationJobResult.ErrorCode.OTHER_ERROR)))).build());
    }

    /**
     * A finished quest's reward, the one chosen by its index, goes into the backpack; a quest not
     * finished, or whose reward was collected, is refused.
     */
    private void claim(Connection connection, Store.Character character, ActionMessages.RewardClaim claim)
            throws IOException {
        MapChangeCollection quest = quests.get(claim.getSourceId());
        Set<Integer> done = collected(character);
        synchronized (done) {
            if (quest == null || !character.getCompletedQuests().contains(quest.getId())
                    || done.contains(quest.getId())
                    || claim.getIndex() < 0 || claim.getIndex() >= quest.getRewards().getEntriesCount()) {
                connection.send(ServerProto.Message.newBuilder()
                        .setPayload(ServerProto.Payload.newBuilder()
                                .setSync(SyncProto.SyncMessage.newBuilder()
                                        .setSyncError(SyncProto.SyncError.newBuilder()
                                                .setCode(SyncProto.SyncError.ErrorCode.OTHER_ERROR))))
                        .build());
                return;
            }
            done.add(quest.getId());
        }
        RewardEntry reward = quest.getRewards().getEntries(claim.getIndex());
        inventory.give(connection, character, InventoryService.stack(reward.getItemId(), reward.getAmount()));
        send(connection, GameMessages.ServerEvent.newBuilder()
                .setTileFlag(GameMessages.TileFlag.newBuilder().setTileId(quest.getId())).build());
    }

    private static void send(Connection connection, GameMessages.ServerEvent event) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setEvent(event)).build());
    }
}
