package app.net;

/**
 * Holds the world server connection.
 */
public class RequestQueue extends ConnectionHolder<ActionQueue> {

    /**
     * Starts a new connection to a world server; setConnection makes it the current one.
     */
    public ActionQueue connect(String host, int port, boolean optimized) {
        return start(new ActionQueue(host, port, optimized));
    }

}
