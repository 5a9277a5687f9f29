package app.state;

import app.proto.ServerProto;

/**
 * The part of the map the player is in.
 */
public class Sector {

    public Sector(ServerProto.WorldSnapshot snapshot) {
    }
}
