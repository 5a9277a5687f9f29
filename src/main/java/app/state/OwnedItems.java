package app.state;

import app.proto.ServerProto;

/**
 * What the player owns: outfits, addons, mounts, pets, cards and colours.
 */
public class OwnedItems {

    public OwnedItems(ServerProto.WorldSnapshot snapshot) {
    }
}
