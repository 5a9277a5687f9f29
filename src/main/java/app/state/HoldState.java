package app.state;

import app.proto.ServerProto;

/**
 * What the player holds on a cell, and where.
 */
public class HoldState {

    public HoldState(ServerProto.WorldSnapshot snapshot) {
    }
}
