/*
 * Holds one outcome of a channel fetch: each constructor fills one field and sets the other to
 * null, so a non-null error always comes with a null channel.
 */
package app.sync;

import app.protocol.ClientProtocol.ServerResponse;

public class FetchResult {
    private final Exception error;
    private final ServerResponse.ChannelResponse channel;

    public FetchResult(Exception error) {
        this.error = error;
        this.channel = null;
    }

    FetchResult(ServerResponse.ChannelResponse channel) {
        this.channel = channel;
        this.error = null;
    }

    public Exception getError() {
        return error;
    }

    public ServerResponse.ChannelResponse getChannel() {
        return channel;
    }
}
