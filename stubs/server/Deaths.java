// Stands in for the world server's side of a character's death: it knows which client each
// character in the world plays on and tells that client when its character dies, with the
// experience it lost.
package server;

import app.proto.CaptchaProto;
import app.proto.ServerProto;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The characters in the world and their clients' connections.
 */
public class Deaths {

    private final Map<Store.Character, Connection> inWorld = new ConcurrentHashMap<>();

    /**
     * The character has entered the world on that connection.
     */
    void enter(Store.Character character, Connection connection) {
        inWorld.put(character, connection);
    }

    /**
     * @return the connection of the client the character plays on, or null when it is in no world
     */
    public Connection connectionOf(Store.Character character) {
        return character == null ? null : inWorld.get(character);
    }

    /**
     * @return the connections of the characters in the world
     */
    public java.util.Collection<Connection> connections() {
        return inWorld.values();
    }

    /**
     * The character dies: its client is told, and leaves the world. Answers false for a character
     * that is in no world.
     */
    public boolean kill(Store.Character character, long experienceLoss) throws IOException {
        Connection connection = inWorld.remove(character);
        if (connection == null) {
            return false;
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setHeroState(CaptchaProto.HeroState.newBuilder().setExperienceLoss(experienceLoss)))
                .build());
        return true;
    }

}
