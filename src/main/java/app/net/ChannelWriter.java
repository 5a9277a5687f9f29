package app.net;

/**
 * Holds the stream server connection.
 */
public class ChannelWriter extends ConnectionHolder<ResponseChannel> {

    /**
     * Starts a new connection to a stream server; setConnection makes it the current one.
     */
    public ResponseChannel connect(String host, int port) {
        return start(new ResponseChannel(host, port));
    }

}
