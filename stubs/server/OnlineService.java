// Stands in for the game world server's players-online list: the characters in this world with
// their connections, and the most that were in it at once; it answers the players-online query
// and the world list's counts from them.
package server;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ServerProto;

import proto.SyncProto;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The characters in the world by name, with their connections (a character that enters again
 * replaces its old connection), and the peak of their count.
 */
public class OnlineService {

    private final Map<String, Connection> online = new LinkedHashMap<>();
    private int peak;

    public synchronized void enter(Connection connection) {
        online.put(connection.getCharacter().getName(), connection);
        peak = Math.max(peak, online.size());
    }

    /**
     * The connection has closed: its character is no longer in the world.
     */
    public synchronized void leave(Connection connection) {
        online.values().remove(connection);
    }

    /**
     * @return the connection of the character with that name in the world, or null
     */
    public synchronized Connection connectionOf(String name) {
        return online.get(name);
    }

    public synchronized int count() {
        return online.size();
    }

    public synchronized int getPeak() {
        return peak;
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
            for (Connection each : online.values()) {
                Store.Character character = each.getCharacter();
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
