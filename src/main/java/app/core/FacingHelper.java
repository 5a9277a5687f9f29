/*
 * Derives the player's facing direction and a normalized speed from the distance totals of the
 * player's own step list. Both methods check horizontal distance first. They use vertical distance
 * only when the horizontal total is exactly zero.
 */
package app.core;

import app.proto.Body.BodyPart.Direction;
import app.world.GameWorld;
import game.movement.Step;
import game.movement.StepStats;
import game.movement.StrideMath;

public class FacingHelper {

    private final GameWorld player;

    public FacingHelper(GameWorld player) {
        this.player = player;
    }

    /**
     * Clamps to 1 above the base stride and divides otherwise. With a base stride of 4, a distance
     * of 2 gives 0.5 and a distance of 6 gives 1.
     */
    private float scaleSpeed(float value) {
        float max = StrideMath.baseStride(player.getPlayer());
        return value > max ? 1f : value / max;
    }

    public Direction facingDirection() {
        Step.StepList list = player.getStepLists().get(player.getPlayerId());
        float horizontal = StepStats.totalHorizontalDistance(list);

        if (horizontal != 0f) {
            // A positive horizontal total maps to WEST and a negative one to EAST.
            return horizontal > 0f ? Direction.WEST : Direction.EAST;
        }

        float vertical = StepStats.totalVerticalDistance(list);

        if (vertical != 0f) {
            return vertical > 0f ? Direction.NORTH : Direction.SOUTH;
        }

        return Direction.UNKNOWN;
    }

    public float speed() {
        Step.StepList list = player.getStepLists().get(player.getPlayerId());
        float horizontal = Math.abs(StepStats.totalHorizontalDistance(list));

        if (horizontal != 0f) {
            return scaleSpeed(horizontal);
        }

        float vertical = Math.abs(StepStats.totalVerticalDistance(list));

        if (vertical != 0f) {
            return scaleSpeed(vertical);
        }

        return 0f;
    }

}
