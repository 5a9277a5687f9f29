/*
 * Holds a server's socket address, name, and local and ready flags, with read-only getters on a
 * BaseModel subclass.
 */
package app.client;

import app.core.BaseModel;

import java.net.InetSocketAddress;

public class ServerInfo extends BaseModel {

    private InetSocketAddress address;

    private String name;
    private boolean local;
    private boolean ready;

    public InetSocketAddress getAddress() {
        return address;
    }

    public boolean isLocal() {
        return local;
    }

    public String getName() {
        return name;
    }

    /**
     * True on a test server: the server file's "ready" flag.
     */
    public boolean isReady() {
        return ready;
    }

}
