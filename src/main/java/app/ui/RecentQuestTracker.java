/*
 * Tracks which quests changed most recently by comparing the player's scene map with a snapshot
 * taken at the previous refresh. The snapshot starts as the map at construction, so quests present
 * then are listed only once they change. Each changed or new entry's id moves to the end of an id
 * list trimmed to the capacity, so the list runs from oldest to newest change.
 */
package app.ui;

import app.proto.ItemPlacements.MapChange;
import app.world.GameWorld;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

public class RecentQuestTracker {
    private final int capacity;
    private final GameWorld player;

    private final IntMap<MapChange.InventoryEntry> questsById;

    private final IntArray recentIds;

    public RecentQuestTracker(int capacity, GameWorld player) {
        this.capacity = capacity;
        this.player = player;
        questsById = new IntMap<>(player.getSceneMap());
        recentIds = new IntArray();
    }

    private void recordQuest(MapChange.InventoryEntry quest) {
        int itemId = quest.getQuestId();
        // An entry equal to its snapshot is unchanged and keeps its position in the list.
        if (quest.equals(questsById.get(itemId))) {
            return;
        }
        // Move a changed quest to the end so it counts as the most recent.
        if (recentIds.contains(itemId)) {
            recentIds.removeValue(itemId);
        }
        recentIds.add(itemId);
    }

    private void recordAll() {
        IntMap<MapChange.InventoryEntry> sceneMap = player.getSceneMap();
        for (MapChange.InventoryEntry entry : sceneMap.values()) {
            recordQuest(entry);
        }
        // removeRange is inclusive, so only the newest capacity ids remain.
        if (this.recentIds.size > capacity) {
            // For example, with capacity 3 and 5 ids, removeRange(0, 1) drops the two oldest and
            // leaves 3.
            this.recentIds.removeRange(0, this.recentIds.size - capacity - 1);
        }
    }

    public int getCapacity() {
        return capacity;
    }

    public IntArray getIds() {
        return recentIds;
    }

    /**
     * Returns false without further work when the map equals the snapshot. Otherwise it records
     * changes before replacing the snapshot, because recordQuest compares against the old
     * snapshot.
     */
    public boolean refreshIfChanged() {
        IntMap<MapChange.InventoryEntry> sceneMap = player.getSceneMap();
        if (sceneMap.equals(questsById)) {
            return false;
        }
        recordAll();
        questsById.clear();
        questsById.putAll(sceneMap);
        return true;
    }
}
