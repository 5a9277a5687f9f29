package app.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.Pools;

/**
 * Takes short-lived objects and arrays from the libGDX pools; the caller hands them back with
 * Pools.free. Arrays come out empty.
 */
public class ArrayPools {

    public static <T> T obtain(Class<T> type) {
        T object = Pools.obtain(type);
        if (object instanceof Array<?> array) {
            array.clear();
        }
        return object;
    }

    public static IntArray obtainIntArray() {
        IntArray array = Pools.obtain(IntArray.class);
        array.clear();
        return array;
    }

    public static LongArray obtainLongArray() {
        LongArray array = Pools.obtain(LongArray.class);
        array.clear();
        return array;
    }
}
