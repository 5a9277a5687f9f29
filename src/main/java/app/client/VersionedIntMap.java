/*
 * IntMap of protobuf messages that counts its own changes, so callers can cheaply check with
 * sameVersion whether a copy still matches its source.
 */
package app.client;

import com.badlogic.gdx.utils.IntMap;

public class VersionedIntMap<M extends com.google.protobuf.Message> extends IntMap<M> {
    // Bumped on every change; two maps with the same value hold the same content after copyFrom.
    private long modCount = 0;

    /**
     * Each override here bumps the counter before delegating to IntMap.
     */
    @Override
    public void clear() {
        ++modCount;
        super.clear();
    }

    public void copyFrom(VersionedIntMap<M> newInstances) {
        clear();
        putAll(newInstances);
        // clear and putAll each bump the counter, which is then overwritten with the source's so
        // both maps report the same version.
        modCount = newInstances.modCount;
    }

    @Override
    public M put(int key, M model) {
        ++modCount;
        return super.put(key, model);
    }

    @Override
    public M remove(int key) {
        ++modCount;
        return super.remove(key);
    }

    public boolean sameVersion(VersionedIntMap<M> versionedIntMap) {
        return modCount == versionedIntMap.modCount;
    }

    @Override
    public void putAll(IntMap<? extends M> instances) {
        ++modCount;
        super.putAll(instances);
    }

    @Override
    public void clear(int maximumCapacity) {
        ++modCount;
        super.clear(maximumCapacity);
    }
}
