package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import app.proto.GuildMessages.BadgeData;

/**
 * The guild badges last seen, by guild name. Beyond its capacity the badge used longest ago is
 * dropped.
 */
public class BadgeCache {

    private final Map<String, BadgeData> badges;

    public BadgeCache(int capacity) {
        badges = new LinkedHashMap<String, BadgeData>(capacity, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, BadgeData> eldest) {
                return size() > capacity;
            }
        };
    }

    public void put(String name, BadgeData badge) {
        badges.put(name, badge);
    }

}
