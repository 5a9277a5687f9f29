package raid;

/**
 * The raid on the player's map: the id of its monster and how far the raid has gone, from 0 while
 * there is no raid up to 5 at its end.
 */
public class RaidState {

    private int id;

    private float progress;

    /**
     * The monster id of the raid.
     */
    public int getId() {
        return id;
    }

    public float getProgress() {
        return progress;
    }
}
