package app.core;

/**
 * Two moves asked for at once, as key codes, each with its weight from 0 to 1: the touchpad's
 * direction split into its two nearest directions.
 */
public class MovePair {

    private final int moveA;
    private final float weightA;
    private final int moveB;
    private final float weightB;

    public MovePair(int moveA, float weightA, int moveB, float weightB) {
        this.moveA = moveA;
        this.weightA = weightA;
        this.moveB = moveB;
        this.weightB = weightB;
    }

    public int getMoveA() {
        return moveA;
    }

    public float getWeightA() {
        return weightA;
    }

    public int getMoveB() {
        return moveB;
    }

    public float getWeightB() {
        return weightB;
    }
}
