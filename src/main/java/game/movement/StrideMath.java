/*
 * Derives step lengths and stride sizes from a profile's speed and a step speed. A speed factor
 * doubles the values for slow profiles, and a halving loop shrinks the step and the stride
 * together. The offsets give the maximum stride a sign that follows the direction.
 */
package game.movement;

import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;

public class StrideMath {

    private static float speedFactor(PlayerProfile profile) {
        // Speeds below 0.2 get factor 2, so baseStride is 16 instead of 8.
        return profile.getSpeed() < 0.2f ? 2 : 1;
    }

    public static float baseStride(PlayerProfile profile) {
        return speedFactor(profile) * 8f;
    }

    public static float minStride(PlayerProfile profile, float stepSpeed) {
        if (stepSpeed == 0) {
            return profile.getSpeed();
        }
        float correctionFactor = speedFactor(profile);
        // Example: profile speed 0.8 and step speed 0.5 give minSpeed 0.2 and step 0.4, which is
        // halved once to 0.2. For a positive profile speed, step speeds of 1 or more skip the
        // loop.
        float minSpeed = profile.getSpeed() / 4 * correctionFactor;
        float step = minSpeed / stepSpeed;
        // Halve until the step is no larger than the base amount.
        while (step > minSpeed) {
            step = step / 2;
        }
        return step;
    }

    public static float maxStride(PlayerProfile profile, float stepSpeed) {
        if (stepSpeed == 0) {
            return 32f;
        }
        float correctionFactor = speedFactor(profile);
        float minSpeed = profile.getSpeed() / 4 * correctionFactor;
        // Starts at 8 times the factor, so the example in minStride halves once and returns 4.
        float maxOut = correctionFactor * 8;
        float minOut = maxOut;
        float step = minSpeed / stepSpeed;
        // The stride is halved as often as the step is in minStride.
        while (step > minSpeed) {
            minOut /= 2;
            step = step / 2;
        }
        return minOut;
    }

    public static float horizontalOffset(PlayerProfile profile, Direction direction,
                                         float speed) {
        if (!Directions.isHorizontal(direction))
            return 0f;
        float change = (direction == Direction.WEST) ? -1f : 1f;
        change *= maxStride(profile, speed);
        return change;
    }

    public static float verticalOffset(PlayerProfile profile, Direction direction,
                                       float speed) {
        if (Directions.isHorizontal(direction))
            return 0f;
        // Only NORTH is negative, so SOUTH and UNKNOWN both give a positive offset.
        float change = (direction == Direction.NORTH) ? -1f : 1f;
        change *= maxStride(profile, speed);
        return change;
    }
}
