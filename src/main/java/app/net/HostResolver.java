package app.net;

import app.connection.NoHostException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves the account server's host and keeps the last failure until it is read, so that a later
 * connection can report it.
 */
public class HostResolver {

    private volatile String hostError;

    InetAddress resolve(String host) throws NoHostException {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            hostError = e.getMessage();
            throw new NoHostException();
        }
    }

    /**
     * Returns the last failure once, then null until the next one.
     */
    public String getHostError() {
        String error = hostError;
        hostError = null;
        return error;
    }

}
