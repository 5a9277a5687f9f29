package data;

import app.client.PackedValues;
import app.data.WorldData;
import events.MapEventData.ItemDefinition;
import events.MapEventData.MapEventCatalog;

import com.badlogic.gdx.utils.IntMap;

/**
 * The cell definitions of each world, by the packed cell they lie on; a world's are gathered the
 * first time they are asked for. A world the data lacks has none.
 */
public class MapEvents {

    private final WorldData worlds;
    private final IntMap<IntMap<ItemDefinition>> byPool = new IntMap<>();

    public MapEvents(WorldData worlds) {
        this.worlds = worlds;
    }

    public IntMap<ItemDefinition> forPool(int pool) {
        IntMap<ItemDefinition> cells = byPool.get(pool);
        if (cells == null) {
            cells = new IntMap<>();
            MapEventCatalog world = worlds.get(pool);
            if (world != null) {
                for (ItemDefinition definition : world.getCellDefinitionsList()) {
                    cells.put(PackedValues.packFromStats(definition.getCell()), definition);
                }
            }
            byPool.put(pool, cells);
        }
        return cells;
    }
}
