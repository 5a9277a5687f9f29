package app.net;

import app.protocol.ClientProtocol.ClientRequest;

/**
 * A request waiting in a connection's send queue, written after the given delay.
 */
public class PendingRequest {

    private final ClientRequest request;
    private final int delayMillis;

    public PendingRequest(ClientRequest request, int delayMillis) {
        this.request = request;
        this.delayMillis = delayMillis;
    }

    public ClientRequest getRequest() {
        return request;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

}
