package app.state;

import app.proto.ServerProto;

/**
 * The player's standing in the world.
 */
public class PlayerState {

    public PlayerState(ServerProto.WorldSnapshot snapshot) {
    }
}
