package app.analytics;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Records the player's events and properties for analysis.
 */
public interface Analytics {

    void logEvent(String name);

    void logEvent(String name, ObjectMap<String, String> params);

    void setProperty(String name, String value);

    /**
     * Forgets what was recorded on this device, so the next events start anew.
     */
    void reset();
}
