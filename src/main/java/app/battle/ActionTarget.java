package app.battle;

import app.proto.Body;

/**
 * Describes a clickable destination for {@link app.battle.ItemInfoBuilder}.
 * <p>
 * A target is either a quest identifier or a map.
 */
public class ActionTarget {
    /**
     * A questId of -1 marks a map target, and a null map marks a quest target.
     */
    private final int questId;
    private final Body.Cell2 map;

    public ActionTarget(int questId) {
        this.questId = questId;
        this.map = null;
    }

    public Body.Cell2 getMap() {
        return map;
    }

    public int getQuestId() {
        return questId;
    }

    /**
     * -1 is the value TargetIconFactory checks to tell the two kinds apart.
     */
    public ActionTarget(Body.Cell2 map) {
        this.map = map;
        this.questId = -1;
    }
}
