package app.state;

import app.proto.ServerProto;

/**
 * The player's party.
 */
public class PartyState {

    public PartyState(ServerProto.WorldSnapshot snapshot) {
    }
}
