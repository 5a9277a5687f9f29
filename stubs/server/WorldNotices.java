// Stands in for the game world server's notices to a client that go with what happens in the world:
// a HUD button's glow, a sound cue, and the session counters that the status window reads (the
// experience gained since entering, and the gold earned).
package server;

import app.data.GameDataProto.MarketItem;
import app.loaders.DataFile;
import app.messages.GameMessages;
import app.proto.ServerProto;

import com.badlogic.gdx.files.FileHandle;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import game.hero.ButtonIds.EffectKind.ButtonAction;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The session counters of each connection, and the notices every service sends alike.
 */
public class WorldNotices {

    /** The experience of each monster of data/monsters.data, by monster id. */
    private final Map<Integer, Long> experience = new HashMap<>();
    /** Each connection's experience gained and gold earned since it entered. */
    private final Map<Connection, long[]> sessions = new HashMap<>();

    public WorldNotices(WorldMap map) {
        for (MarketItem monster : DataFile.read(new FileHandle(new File(WorldMap.DATA, "monsters.data")),
                MarketItem.getDefaultInstance())) {
            experience.put(monster.getId(), (long) monster.getInfo().getExperience());
        }
        map.watchKills((connection, monster) -> count(connection, experience.getOrDefault(monster, 0L), 0));
    }

    /**
     * The player on the connection gained experience or earned gold: it is told the session's
     * experience (counter_update) and gold earned (map_load) as they now stand.
     */
    public void count(Connection connection, long gainedExperience, long earnedGold) {
        long[] session;
        synchronized (sessions) {
            session = sessions.computeIfAbsent(connection, c -> new long[2]);
            session[0] += gainedExperience;
            session[1] += Math.max(0, earnedGold);
        }
        try {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setSync(SyncProto.SyncMessage.newBuilder().setCounterUpdate(SyncProto.CounterUpdate.newBuilder()
                            .setValue((int) session[0])))).build());
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setEvent(GameMessages.ServerEvent.newBuilder().setMapLoad(GameMessages.MapLoad.newBuilder()
                            .setTotalTime(session[1])))).build());
        } catch (IOException e) {
            // a player who left counts no more
            synchronized (sessions) {
                sessions.remove(connection);
            }
        }
    }

    /**
     * The HUD button (and the buttons that lead to it) glows until the player taps it.
     */
    public static void glow(Connection connection, ButtonId button) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setSync(SyncProto.SyncMessage.newBuilder().setButtonBindingUpdate(SyncProto.ButtonBindingUpdate
                        .newBuilder().setButtonId(button).setAction(ButtonAction.GLOW)))).build());
    }

    /**
     * The client plays the sound the id names (app.audio.SoundCatalog).
     */
    public static void sound(Connection connection, int soundId) throws IOException {
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setEvent(GameMessages.ServerEvent.newBuilder().setSoundEvent(GameMessages.SoundEvent.newBuilder()
                        .setSoundId(soundId)))).build());
    }
}
