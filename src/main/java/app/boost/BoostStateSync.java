package app.boost;

import app.client.GameSettings;
import app.proto.BoostProtocol.BoostType;
import app.util.Language;
import events.MapEventData.MapEvent;
import notifications.BoostSettings;
import notifications.BoostSettings.Topic;

/**
 * Keeps the push-notification topics that the player follows in step with the settings: one topic
 * per server boost and one per map event, on the server whose topics the settings last followed.
 */
public class BoostStateSync {

    /**
     * Language topics are the same on every server.
     */
    private static final String LANGUAGE_TOPICS = "all";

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

    /**
     * Moves the followed boost topics to the server of the character that enters the world, and
     * makes it the server whose topics the settings follow.
     */
    public static void applyCharacter(String serverName, GameSettings settings, BoostSettings notifications) {
        String lastServerName = settings.getLastSubscribedServerName();
        if (!notifications.isEnabled() || serverName.equals(lastServerName)) {
            return;
        }
        for (BoostType boostType : BoostType.values()) {
            if (!settings.isSubscribedToServerBoost(boostType)) {
                continue;
            }
            Topic topic = new Topic("boost_" + boostType.getNumber());
            notifications.unsubscribe(topic, lastServerName);
            notifications.subscribe(topic, serverName);
        }
        settings.setLastSubscribedServerName(serverName);
    }

    /**
     * Follows the topic of the language the game is shown in and leaves those of the others.
     */
    public static void applyLanguage(Language language, BoostSettings notifications) {
        if (!notifications.isEnabled()) {
            return;
        }
        for (Language other : Language.values()) {
            Topic topic = new Topic("language_" + other.getCode());
            if (other == language) {
                notifications.subscribe(topic, LANGUAGE_TOPICS);
            } else {
                notifications.unsubscribe(topic, LANGUAGE_TOPICS);
            }
        }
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
