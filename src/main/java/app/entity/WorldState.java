package app.entity;

import com.badlogic.gdx.Gdx;

import app.proto.Body.BodyPart.Direction;

import game.movement.Step;

/**
 * How far the player's steps have carried the view in the current frame, which the camera pans
 * by. A frame without travel pans by nothing.
 */
public class WorldState {

    private float panX;
    private float panY;
    private long frame = -1;

    /**
     * Adds the part of a step covered this frame, in units along the step's direction.
     */
    public void recordTravel(Step step, float covered) {
        startFrame();
        float units = covered / step.getLength() * step.getStride();
        Direction direction = step.getDirection();
        if (direction == Direction.EAST) {
            panX += units;
        } else if (direction == Direction.WEST) {
            panX -= units;
        } else if (direction == Direction.NORTH) {
            panY += units;
        } else if (direction == Direction.SOUTH) {
            panY -= units;
        }
    }

    public float getPanX() {
        startFrame();
        return panX;
    }

    public float getPanY() {
        startFrame();
        return panY;
    }

    private void startFrame() {
        long current = Gdx.graphics.getFrameId();
        if (current != frame) {
            frame = current;
            panX = 0;
            panY = 0;
        }
    }
}
