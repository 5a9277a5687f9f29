package app.state;

import com.badlogic.gdx.utils.LongArray;

/**
 * The quests the player follows on screen.
 */
public class QuestTracker {

    private final LongArray ids = new LongArray();

    /**
     * The ids of the followed quests' entities, in the order they are shown.
     */
    public LongArray getIds() {
        return ids;
    }
}
