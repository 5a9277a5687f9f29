// Stands in for the game world server's players-online list: the characters that entered this
// world, and the most that were in it at once; it answers the players-online query from them.
package server;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ServerProto;

import proto.SyncProto;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The characters in the world by name (a character that enters again replaces its old
 * connection), and the peak of their count.
 */
public class OnlineService {

    private final Map<String, Store.Character> online = new LinkedHashMap<>();
    private int peak;

    public synchronized void enter(Connection connection) {
        online.put(connection.getCharacter().getName(), connection.getCharacter());
        peak = Math.max(peak, online.size());
    }

    /**
     * @return false when the message is not the players-online query
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        if (connection.getCharacter() == null || !message.hasSettingsUpdate()
                || !message.getSettingsUpdate().hasOnlineQuery()) {
            return false;
        }
        CaptchaProto.Snapshot.Builder snapshot = CaptchaProto.Snapshot.newBuilder();
        synchronized (this) {
            for (Store.Character character : online.values()) {
                snapshot.addSkills(CaptchaProto.Snapshot.Skill.newBuilder().setName(character.getName())
                        .setLevel(character.getLevel()).setVocation(character.getVocation()));
            }
            snapshot.setPeak(peak);
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setSync(SyncProto.SyncMessage.newBuilder().setOnlinePlayers(snapshot)))
                .build());
        return true;
    }
}
