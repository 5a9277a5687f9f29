package app.data;

import com.badlogic.gdx.utils.IntMap;

/**
 * Data entries by id.
 */
public class CatalogMap<T> extends IntMap<T> {

    public IntMap.Values<T> getAll() {
        return values();
    }

}
