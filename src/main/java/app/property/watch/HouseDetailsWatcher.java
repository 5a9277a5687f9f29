/*
 * Reports a change when the world's house map no longer shares the version of the local
 * VersionedIntMap snapshot, then copies the map into that snapshot so identical later reads return
 * false.
 */
package app.property.watch;

import app.client.VersionedIntMap;
import app.proto.HouseData;
import app.world.GameWorld;

public class HouseDetailsWatcher extends PropertyWatcher {
    private final VersionedIntMap<HouseData.HouseInfo> lastDetails = new VersionedIntMap<>();

    public HouseDetailsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var d = game.getHouseOwnership().getHouses();
        if (d.sameVersion(lastDetails)) {
            return false;
        }
        lastDetails.copyFrom(d);
        return true;
    }
}
