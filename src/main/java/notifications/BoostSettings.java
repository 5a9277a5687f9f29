package notifications;

/**
 * The push notifications that a character follows.
 */
public interface BoostSettings {

    boolean isEnabled();

    void subscribe(Topic topic, String characterName);

    void unsubscribe(Topic topic, String characterName);

    /**
     * Something a character can follow, such as a boost or a map event.
     */
    final class Topic {

        private final String name;

        public Topic(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
