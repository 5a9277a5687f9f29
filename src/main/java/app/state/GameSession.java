package app.state;

import app.proto.ServerProto;

/**
 * The settings of this play session.
 */
public class GameSession {

    public GameSession(ServerProto.SessionConfig config) {
    }
}
