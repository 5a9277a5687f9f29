/*
 * Reports a change when either the owner id or the house id differs from the stored pair; both
 * start at 0, and both are overwritten together on any change.
 */
package app.property.watch;

import app.world.GameWorld;

public class HouseOwnershipWatcher extends PropertyWatcher {
    private int lastOwnerId;
    private int lastHouseId;

    public HouseOwnershipWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var house = game.getHouseOwnership();
        if (house.getOwnerId() == lastOwnerId && house.getHouseId() == lastHouseId) {
            return false;
        }
        lastOwnerId = house.getOwnerId();
        lastHouseId = house.getHouseId();
        return true;
    }
}
