package app.ui;

import app.data.Bounds;
import app.data.GameDataProto.EntityDefinition;
import events.MapEventData;
import app.entity.TargetHit;
import app.proto.TileData.ActionDescriptor;
import app.world.GameWorld;
import app.context.GameContext;

public class LevelUtil {
    /**
     * Returns the first entry whose level matches, or null when none does.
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

    public static int getLevelValue(int level, GameWorld game, GameContext assets) {
        return getEntryValue(findLevelEntry(level, game, assets));
    }

    public static int getEntryValue(MapEventData.HouseEntry entry) {
        int levelValue = 1;
        if (entry != null) {
            levelValue = entry.getTier();
        }
        // A missing entry or a tier below 1 counts as tier 1, so the value is tier * 200.
        // Examples: tier 3 gives 600; tier 0 gives 200.
        return (Math.max(1, levelValue) - 1) * 200 + 200;
    }

    private static boolean hasFlag(int itemId, Bounds loader) {
        // Id 0 marks an empty layer and is never looked up.
        if (itemId == 0) {
            return false;
        }
        return !loader.get(itemId).getFlags().equals(EntityDefinition.Flags.getDefaultInstance());
    }

    /**
     * True when any of the five layers has non-zero flags; evaluation stops at the first hit.
     */
    public static boolean hasAnyFlag(TargetHit hit, Bounds data) {
        ActionDescriptor descriptor = hit.getTile();
        return hasFlag(descriptor.getGround(), data) || hasFlag(descriptor.getBorder(), data) || hasFlag(descriptor.getMask(), data) || hasFlag(descriptor.getCeiling(), data) || hasFlag(descriptor.getRoof(), data);
    }
}
