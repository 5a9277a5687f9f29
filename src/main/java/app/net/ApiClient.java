/*
 * Connects to the host and port of the given address without TCP_NODELAY, and resolves the host
 * through HostResolver.
 */
package app.net;

import app.connection.NoHostException;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The connection to the account server.
 */
public class ApiClient extends SecureChannel<ClientMessage, ServerMessage.Response> {

    private final HostResolver hostResolver;

    ApiClient(InetSocketAddress address, HostResolver hostResolver) {
        super(address.getHostString(), address.getPort(), false, ServerMessage.Response.parser());
        this.hostResolver = hostResolver;
    }

    @Override
    protected InetAddress resolve(String host) throws NoHostException {
        return hostResolver.resolve(host);
    }

}
