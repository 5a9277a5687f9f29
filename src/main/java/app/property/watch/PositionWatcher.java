/*
 * Reports a change when the world's position cell is a different object than last time; two equal
 * cells held in separate instances still count as a change.
 */
package app.property.watch;

import app.proto.Body;
import app.world.GameWorld;

public class PositionWatcher extends PropertyWatcher {
    private Body.Cell2 lastPosition;

    protected PositionWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var position = game.getPosition();
        if (lastPosition == position) {
            return false;
        }
        lastPosition = position;
        return true;
    }
}
