package app.net;

import app.client.ServerInfo;
import app.config.ClientVersion;

/**
 * Holds the account server connection.
 */
public class ServerConnector extends ConnectionHolder<ApiClient> {

    private final HostResolver hostResolver = new HostResolver();

    /**
     * Starts a new connection to the account server; setConnection makes it the current one.
     */
    public ApiClient connect(ServerInfo server, ClientVersion version) {
        return start(new ApiClient(server.getAddress(), hostResolver));
    }

    public HostResolver getState() {
        return hostResolver;
    }

}
