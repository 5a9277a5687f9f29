/*
 * Reusable list of cells for a libGDX Pool; reset empties it, so a pooled instance comes back with
 * no stale cells.
 */
package app.client;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.proto.Body.Cell2;

public class PooledTileList extends Array<Cell2> implements Pool.Poolable
{
    @Override
    public void reset()
    {
        clear();
    }

    public PooledTileList()
    {
    }

    public PooledTileList(int maxSize)
    {
        super(maxSize);
    }
}
