/*
 * Holds a content copy of the world's scene map keyed by int and reports a change when
 * IntMap.equals finds different entries, then clears and refills the copy from that map.
 */
package app.property.watch;

import app.proto.ItemPlacements;
import app.world.GameWorld;
import com.badlogic.gdx.utils.IntMap;

public class QuestsWatcher extends PropertyWatcher {
    private final IntMap<ItemPlacements.MapChange.InventoryEntry> lastQuests = new IntMap<>();

    protected QuestsWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var quests = game.getSceneMap();
        if (lastQuests.equals(quests)) {
            return false;
        }
        lastQuests.clear();
        lastQuests.putAll(quests);
        return true;
    }
}
