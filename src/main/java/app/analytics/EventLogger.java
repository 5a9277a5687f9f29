package app.analytics;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Logs an event with its parameters given inline as name, value, name, value...
 */
public class EventLogger {

    public static void log(Analytics analytics, String name, String... params) {
        ObjectMap<String, String> map = new ObjectMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        analytics.logEvent(name, map);
    }
}
