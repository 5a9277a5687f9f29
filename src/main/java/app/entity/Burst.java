package app.entity;

import app.proto.Body.Cell2;
import app.timing.Timed;

/**
 * A sprite that shows for a while at a cell, shifted and turned, and then hands over to the
 * delayed sprite that follows it.
 */
public class Burst extends Timed {

    private final Cell2 position;
    private final float x;
    private final float y;
    private final String name;
    private final int variant;
    private final float rotation;
    private final Delayed followUp;

    /**
     * @param duration the running time in milliseconds
     * @param variant 0 for the plain sprite, n for the sprite's variant n - 1
     * @param rotation degrees about the sprite's centre
     */
    public Burst(int duration, Cell2 position, float x, float y, String name, int variant,
                 float rotation, Delayed followUp) {
        super(duration);
        this.position = position;
        this.x = x;
        this.y = y;
        this.name = name;
        this.variant = variant;
        this.rotation = rotation;
        this.followUp = followUp;
    }

    public Cell2 getPosition() {
        return position;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public int getVariant() {
        return variant;
    }

    public float getRotation() {
        return rotation;
    }

    public Delayed getFollowUp() {
        return followUp;
    }

    public static class BurstArray extends com.badlogic.gdx.utils.Array<Burst> {
    }
}
