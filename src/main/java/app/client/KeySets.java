package app.client;

import com.badlogic.gdx.utils.ObjectSet;

/**
 * Set tests over the keys of libGDX maps.
 */
public class KeySets {

    /**
     * True when every key is in the set; false without a set. Walks the keys, so the caller resets
     * them before walking them again.
     */
    public static <K> boolean containsAll(Iterable<K> keys, ObjectSet<K> set) {
        if (set == null) {
            return false;
        }
        for (K key : keys) {
            if (!set.contains(key)) {
                return false;
            }
        }
        return true;
    }
}
