package app.boost;

import app.client.GameSettings;
import app.proto.BoostProtocol.BoostType;
import events.MapEventData.MapEvent;
import notifications.BoostSettings;
import notifications.BoostSettings.Topic;

/**
 * Keeps the push-notification topics that the player follows in step with the settings: one topic
 * per server boost and one per map event, on the server whose topics the settings last followed.
 */
public class BoostStateSync {

    /**
     * The name under which a topic is followed on a server.
     */
    public static String buildTopic(Topic topic, String serverName) {
        return serverName + "_" + topic.getName();
    }

    public static void sync(BoostType boostType, GameSettings settings, BoostSettings notifications) {
        sync(new Topic("boost_" + boostType.getNumber()), settings.isSubscribedToServerBoost(boostType), settings,
                notifications);
    }

    public static void sync(MapEvent event, GameSettings settings, BoostSettings notifications) {
        sync(new Topic("event_" + event.getId()), settings.isSubscribedToMapEvent(event), settings, notifications);
    }

    private static void sync(Topic topic, boolean subscribed, GameSettings settings, BoostSettings notifications) {
        if (!notifications.isEnabled()) {
            return;
        }
        String serverName = settings.getLastSubscribedServerName();
        if (subscribed) {
            notifications.subscribe(topic, serverName);
        } else {
            notifications.unsubscribe(topic, serverName);
        }
    }
}
