/*
 * Reads house data from a world's map-event catalog, which is obtained by casting the world
 * definition stored under the pool. It maps house cells to house ids and turns a house tier into a
 * value. It also checks whether any tile layer of a hit refers to a flagged entity definition.
 */
package app.ui;

import app.data.Bounds;
import app.data.GameDataProto.EntityDefinition;
import events.MapEventData;
import app.entity.TargetHit;
import app.proto.TileData.ActionDescriptor;
import app.world.GameWorld;
import app.proto.Body.Cell2;
import com.badlogic.gdx.utils.ObjectIntMap;
import app.context.GameContext;
import app.data.GameData;

public class LevelUtil {
    /**
     * Scans houses in list order and returns the first whose id equals level, or null when none
     * does.
     */
    private static MapEventData.HouseEntry findLevelEntry(int level, GameWorld game, GameContext assets) {
        MapEventData.MapEventCatalog catalog = (MapEventData.MapEventCatalog) assets.getData().definitions().getWorlds().get(game.getPool());
        for (MapEventData.HouseEntry entry : catalog.getHousesList()) {
            if (entry.getId() == level) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The house id of every house cell of the current world.
     */
    public static ObjectIntMap<Cell2> getHouseTiles(GameWorld game, GameContext assets) {
        MapEventData.MapEventCatalog catalog = (MapEventData.MapEventCatalog) assets.getData().definitions().getWorlds().get(game.getPool());
        ObjectIntMap<Cell2> tiles = new ObjectIntMap<>();
        // A cell listed by more than one house ends up with the id of the last such house, since
        // put replaces the earlier value.
        for (MapEventData.HouseEntry entry : catalog.getHousesList()) {
            for (Cell2 cell : entry.getTilesList()) {
                tiles.put(cell, entry.getId());
            }
        }
        return tiles;
    }

    /**
     * The house id of every house cell of the world with this pool, read from the game data.
     */
    public static ObjectIntMap<Cell2> getHouseTiles(int pool, GameData data) {
        MapEventData.MapEventCatalog catalog = (MapEventData.MapEventCatalog) data.definitions().getWorlds().get(pool);
        ObjectIntMap<Cell2> tiles = new ObjectIntMap<>();
        for (MapEventData.HouseEntry entry : catalog.getHousesList()) {
            for (Cell2 cell : entry.getTilesList()) {
                tiles.put(cell, entry.getId());
            }
        }
        return tiles;
    }

    public static int getLevelValue(int level, GameWorld game, GameContext assets) {
        return getEntryValue(findLevelEntry(level, game, assets));
    }

    public static int getEntryValue(MapEventData.HouseEntry entry) {
        int levelValue = 1;
        if (entry != null) {
            levelValue = entry.getTier();
        }
        // Tiers below 1 and a missing entry count as tier 1, so the result is 200 per tier: tier 3
        // gives (3-1)*200+200 = 600, and tier 0 gives 200.
        return (Math.max(1, levelValue) - 1) * 200 + 200;
    }

    private static boolean hasFlag(int itemId, Bounds loader) {
        // Id 0 is an empty layer and is never looked up.
        if (itemId == 0) {
            return false;
        }
        // A definition counts as flagged when its Flags message differs from the protobuf default
        // instance, that is, when some flag field holds a non-default value.
        return !loader.get(itemId).getFlags().equals(EntityDefinition.Flags.getDefaultInstance());
    }

    public static boolean hasAnyFlag(TargetHit hit, Bounds data) {
        ActionDescriptor descriptor = hit.getTile();
        // Layers are tested ground, border, mask, ceiling, roof, stopping at the first flagged
        // one.
        return hasFlag(descriptor.getGround(), data) || hasFlag(descriptor.getBorder(), data) || hasFlag(descriptor.getMask(), data) || hasFlag(descriptor.getCeiling(), data) || hasFlag(descriptor.getRoof(), data);
    }
}
