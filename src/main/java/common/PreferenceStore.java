/*
 * Wraps one libGDX Preferences instance given at construction. Getters hand back the caller's
 * default for an absent key, and each put, remove or clear pairs its single change with its own
 * flush, so a run of writes writes the store out once per call.
 */
package common;

import com.badlogic.gdx.Preferences;

/**
 * Reads and writes typed values in libGDX Preferences. Every write is flushed at once, so a value
 * outlasts a restart even when the app is killed afterwards.
 */
public class PreferenceStore {

    /**
     * The instance is shared with whoever passed it in; values put on it directly are saved when
     * any of these methods next flushes.
     */
    private final Preferences preferences;

    public PreferenceStore(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.putBoolean(key, value);
        preferences.flush();
    }

    public int getInteger(String key, int defaultValue) {
        return preferences.getInteger(key, defaultValue);
    }

    public void putInteger(String key, int value) {
        preferences.putInteger(key, value);
        preferences.flush();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.putLong(key, value);
        preferences.flush();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.putFloat(key, value);
        preferences.flush();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.putString(key, value);
        preferences.flush();
    }

    public void remove(String key) {
        // A key that is absent is skipped, and the store is still flushed.
        preferences.remove(key);
        preferences.flush();
    }

    public void clear() {
        // This removes every key in this preferences file, not only the keys written through this
        // class.
        preferences.clear();
        preferences.flush();
    }
}
