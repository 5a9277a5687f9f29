/*
 * One move along a single direction that tracks how much of its length has been travelled and
 * turns that into an offset scaled by the stride. The progress and delta getters project it onto X
 * or Y, with north negative. The passive flag shifts progress so it runs up from 0 instead of up
 * from minus the stride.
 */
package game.movement;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.proto.Body.BodyPart.Direction;

public class Step {
    private float length;
    private float stride;
    private final Direction direction;
    private float travelled;
    private boolean passive;

    public Step(float length, Direction direction, float stride) {
        this.length = length;
        this.direction = direction;
        this.stride = stride;
    }

    /**
     * Fraction of the length travelled, times the stride. Example: length 4, stride 8 and
     * travelled 2 give 4.
     */
    private float remainingTravel() {
        return travelled * stride / length;
    }

    // Scales the length in proportion to the new stride.
    public void setStride(float stride) {
        // Zero is replaced by 0.1 so the ratio in a later call stays finite. Example: stride 8,
        // length 2 and a new stride of 16 give ratio 2 and length 4, while travelled keeps its
        // value.
        if (stride == 0f) {
            stride = 0.1f;
        }
        float ratio = stride / this.stride;
        this.stride = stride;
        length *= ratio;
    }

    /**
     * Adding the full length clamps travelled at length, so the step is complete after one call.
     */
    public void advance() {
        addTravel(length);
    }

    public float getHorizontalProgress() {
        if (direction == Direction.EAST) {
            return remainingTravel() - (passive ? 0 : stride);
        } else if (direction == Direction.WEST) {
            return (passive ? 0 : stride) - remainingTravel();
        }
        return 0f;
    }

    public float getVerticalProgress() {
        if (direction == Direction.NORTH) {
            return (passive ? 0 : stride) - remainingTravel();
        } else if (direction == Direction.SOUTH) {
            return remainingTravel() - (passive ? 0 : stride);
        }
        return 0f;
    }

    public Direction getDirection() {
        return direction;
    }

    public float getLength() {
        return length;
    }

    public float getRemaining() {
        return length - travelled;
    }

    public float getStride() {
        return stride;
    }

    public float getHorizontalDelta() {
        if (direction == Direction.EAST) {
            return stride;
        } else if (direction == Direction.WEST) {
            return -stride;
        }
        return 0f;
    }

    public float getVerticalDelta() {
        if (direction == Direction.NORTH) {
            return -stride;
        } else if (direction == Direction.SOUTH) {
            return stride;
        }
        return 0f;
    }

    public boolean isPassive() {
        return passive;
    }

    public boolean isComplete() {
        return travelled >= length;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void addTravel(float amount) {
        // The clamp keeps getRemaining non-negative.
        travelled = Math.min(travelled + amount, length);
    }

    public static class StepList extends Array<Step> implements Pool.Poolable {

        /**
         * Pooled lists come back empty.
         */
        @Override
        public void reset() {
            clear();
        }
    }
}
