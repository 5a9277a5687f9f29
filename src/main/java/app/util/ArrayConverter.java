package app.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

/**
 * Copies Java collections, such as the repeated fields of messages, into libGDX collections.
 */
public class ArrayConverter {

    public static <T> Array<T> toArray(Iterable<? extends T> items) {
        Array<T> array = new Array<>();
        for (T item : items) {
            array.add(item);
        }
        return array;
    }

    public static IntSet toIntSet(Iterable<Integer> values) {
        IntSet set = new IntSet();
        for (int value : values) {
            set.add(value);
        }
        return set;
    }
}
