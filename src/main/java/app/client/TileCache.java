/*
 * Returns shared Cell2 instances for coordinate triples, building each one once and storing it
 * under its packed coordinates.
 */
package app.client;

import com.badlogic.gdx.utils.IntMap;

import app.proto.Body.Cell2;

/**
 * Caches tile positions by packed coordinates.
 */
public class TileCache
{
    private final IntMap<Cell2> cache;
    private final Cell2.Builder tileBuilder;

    public TileCache()
    {
        this.cache = new IntMap<>();
        this.tileBuilder = Cell2.newBuilder();
    }

    public Cell2 getOrCreatePosition(int x, int y, int floor)
    {
        // Only used to avoid unlimited growth
        if (cache.size >= 20_000) {
            cache.clear();
        }

        var hash = PackedValues.pack(x, y, floor);

        var position = cache.get(hash);

        if (position == null) {
            // The single builder is reused, but every call sets all three fields before building,
            // so each built cell holds its own coordinates.
            position = tileBuilder.setX(x).setY(y).setZ(floor).build();

            cache.put(hash, position);
        }

        return position;
    }
}
