/*
 * Reports a change when the house layout object differs by reference from the last one seen, so
 * only a new layout instance counts, not an edit to the same one.
 */
package app.property.watch;

import app.proto.HouseData;
import app.world.GameWorld;

public class HousesWatcher extends PropertyWatcher {
    private HouseData.HouseLayout lastHouses;

    public HousesWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var houses = game.getHouseOwnership().getLayout();
        if (houses == lastHouses) {
            return false;
        }
        lastHouses = houses;
        return true;
    }
}
