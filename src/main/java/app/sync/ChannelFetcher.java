/*
 * Asks the server for channel information about an app and wraps the outcome in a FetchResult
 * instead of throwing. The request goes out through the queue channel and the reply is read from
 * the connection channel, so the enqueue has to come before the blocking receive.
 */
package app.sync;

import app.connection.ChannelException;
import app.net.PendingRequest;
import app.net.SecureChannel;
import app.protocol.ClientProtocol.ClientRequest;
import app.protocol.ClientProtocol.ServerResponse;

public class ChannelFetcher {

    private final SecureChannel<?, ?> connection;
    private final SecureChannel<?, ?> queue;

    public ChannelFetcher(SecureChannel<?, ?> connection, SecureChannel<?, ?> queue) {
        this.connection = connection;
        this.queue = queue;
    }

    private FetchResult sendChannelRequest(ClientRequest.AppInfo appInfo) throws Exception {
        ClientRequest request = ClientRequest.newBuilder().setAppInfo(appInfo).build();
        queue.enqueue(new PendingRequest(request, 0));
        byte[] responseBytes = connection.receive().getData();
        ServerResponse response = ServerResponse.parseFrom(responseBytes);
        ServerResponse.ChannelResponse channel = response.getChannelResponse();
        // An INVALID_CHANNEL code is reported as a ChannelException result; any other code passes
        // the channel response through.
        if (channel.getCode() == ServerResponse.ChannelResponse.ChannelCode.INVALID_CHANNEL) {
            return new FetchResult(new ChannelException());
        }
        return new FetchResult(channel);
    }

    public FetchResult fetch(ClientRequest.AppInfo appInfo) {
        try {
            return sendChannelRequest(appInfo);
        } catch (Exception e) {
            return new FetchResult(e);
        }
    }

}
