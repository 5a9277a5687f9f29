/*
 * Keeps a minimap view in step with the game world by polling watched properties. Three watchers
 * track quests, level and map changes together, position alone, and map changes alone. Each public
 * check method updates its watcher, acts only when that watcher reports a change, and returns
 * whether it did. Loading runs loadMapChanges, then loadLevel, then setScale, then
 * rebuildOverlays, so every load also rebuilds the floor overlays and applies the scale before
 * quest markers are added.
 */
package ui.minimap;

import app.client.MapChangeFactory;
import app.data.GameData;
import app.proto.ItemPlacements;
import app.data.GameDataProto.MapInfo;
import app.data.MapChangeModule;
import quest.QuestData;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.world.GameWorld;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import static app.property.watch.PropertyWatchers.PropertyKind.LEVEL;
import static app.property.watch.PropertyWatchers.PropertyKind.MAP_CHANGES;
import static app.property.watch.PropertyWatchers.PropertyKind.POSITION;
import static app.property.watch.PropertyWatchers.PropertyKind.QUESTS;

public class MinimapUpdater {

    private final MapView minimap;
    private final GameWorld game;
    private final GameData context;
    private final PropertyWatchers refreshTrigger;
    private final PropertyWatchers positionTrigger;
    private final PropertyWatchers mapChangeTrigger;

    public MinimapUpdater(MapView minimap, GameWorld game, GameData context) {
        this.minimap = minimap;
        this.game = game;
        this.context = context;
        refreshTrigger = new PropertyWatchers(game, new PropertyKind[] {QUESTS, LEVEL, MAP_CHANGES});
        positionTrigger = new PropertyWatchers(game, new PropertyKind[] {POSITION});
        mapChangeTrigger = new PropertyWatchers(game, new PropertyKind[] {MAP_CHANGES});
    }

    private void rebuildOverlays() {
        minimap.setOverlays(MinimapTextures.buildFloorRegions(game, context));
    }

    public MapView getMinimap() {
        return minimap;
    }

    /**
     * Rebuilds the overlays from the current map changes every time, even when the scale is
     * unchanged.
     */
    public void setScale(int scale) {
        rebuildOverlays();
        minimap.setScale(scale);
    }

    public void loadMapChanges(int scale) {

        loadLevel(scale);
        // Quest entries are appended to the view's existing list, and nothing here clears it
        // first.
        Array<QuestData.QuestEntry> quests = minimap.getQuests();

        // Each scene-map entry pairs a quest definition id (the key) with a map-change inventory
        // entry (the value); the cast throws ClassCastException if a value is another type.
        for (IntMap.Entry mapChangeEntry : game.getSceneMap().entries()) {
            MapChangeModule.Change.QuestList mapChangeQuests = MapChangeFactory.create(
                    context.definitions().getQuests().get(mapChangeEntry.key),
                    (ItemPlacements.MapChange.InventoryEntry) mapChangeEntry.value);
            for (int i = 0; i < mapChangeQuests.getQuestCount(); i++)
                quests.add(mapChangeQuests.getQuest(i));
        }
    }

    public void loadLevel(int scale) {
        setScale(scale);
        Array<QuestData.QuestEntry> quests = minimap.getQuests();
        // The level's quest markers come from the map definition keyed by the world's pool, and
        // each list element is cast to QuestEntry.
        MapInfo levelQuests =
                context.definitions().getMaps().get(game.getPool());
        for (Object quest : levelQuests.getQuestsList())
            quests.add((QuestData.QuestEntry) quest);
    }

    public boolean refreshIfChanged() {
        // When updateAll reports no change, the view is left untouched and false is returned.
        if (!refreshTrigger.updateAll())
            return false;
        minimap.refresh();
        return true;
    }

    public boolean resetPanToPlayer() {
        if (!positionTrigger.updateAll())
            return false;
        // The pan is cleared before the new position is set, so a player move recenters the map on
        // the player.
        minimap.resetPan();
        minimap.setPlayerPosition(game.getPosition());
        return true;
    }

    public boolean rebuildOnMapChange() {
        if (!mapChangeTrigger.updateAll())
            return false;
        rebuildOverlays();
        return true;
    }
}
