package app.level;

import com.badlogic.gdx.utils.ObjectMap;

import app.data.GameDataProto.MapInfo;
import app.proto.Body.Cell2;
import app.proto.TileData.ActionDescriptor;

/**
 * The tiles of the map the world is on: the layers the server sent for a cell, or else the ground
 * tile the map's data gives it.
 */
public class Level {

    private final MapInfo map;
    private final ObjectMap<Cell2, ActionDescriptor> tiles;

    /**
     * @param tiles the layers the server sent, by cell; kept, not copied
     */
    public Level(MapInfo map, ObjectMap<Cell2, ActionDescriptor> tiles) {
        this.map = map;
        this.tiles = tiles;
    }

    /**
     * A cell outside the map and without layers from the server is empty.
     */
    public ActionDescriptor getActionDescriptor(Cell2 cell) {
        ActionDescriptor tile = tiles.get(cell);
        if (tile != null) {
            return tile;
        }
        int x = cell.getX();
        int y = cell.getY();
        int index = y * map.getWidth() + x;
        if (x < 0 || y < 0 || x >= map.getWidth() || index >= map.getTilesCount()) {
            return ActionDescriptor.getDefaultInstance();
        }
        return ActionDescriptor.newBuilder().setGround(map.getTiles(index)).build();
    }
}
