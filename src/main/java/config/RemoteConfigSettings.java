package config;

/**
 * Settings of the remote config client: the least time between two fetches.
 */
public class RemoteConfigSettings {

    private final long fetchInterval;

    private RemoteConfigSettings(long fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    public static class Builder {

        private long fetchInterval;

        /**
         * @param seconds the least time between two fetches
         */
        public Builder setFetchInterval(long seconds) {
            fetchInterval = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchInterval);
        }
    }
}
