package app.state;

import app.proto.HouseData;

/**
 * The houses of the map and who owns them.
 */
public class HouseOwnership {

    public HouseOwnership(HouseData.HouseLayout houses, HouseData.HouseOwners owners) {
    }
}
