package app.state;

import app.proto.ServerProto;

/**
 * The world server's settings and state.
 */
public class ServerState {

    public ServerState(ServerProto.ServerSettings settings, ServerProto.ServerStatus status) {
    }
}
