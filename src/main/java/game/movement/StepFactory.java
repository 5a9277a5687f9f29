/*
 * Builds Step objects either from an entity's speed or from stride limits computed for a player
 * profile.
 */
package game.movement;

import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.EventRequest.EventType;
import app.proto.Body.BodyPart.Direction;

public class StepFactory {

    public static Step createStep(Entity unit, Direction direction,
                                  EventType type) {
        // SWAP_OR_JUMP and OTHER events get a fixed length of 0.05, and every other type uses the
        // unit's speed; all of them use stride 32.
        float finalSpeed = 0.05f;
        if (type != EventType.SWAP_OR_JUMP && type != EventType.OTHER) {
            finalSpeed = unit.getSpeed();
        }
        return new Step(finalSpeed, direction, 32f);
    }

    public static Step createStepForBody(PlayerProfile profile, Direction direction,
                                         float speed) {
        float minStride = StrideMath.minStride(profile, speed);
        float maxStride = StrideMath.maxStride(profile, speed);
        return new Step(minStride, direction, maxStride);
    }
}
