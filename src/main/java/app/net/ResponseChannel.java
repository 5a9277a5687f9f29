package app.net;

import app.messages.GameMessages;

/**
 * The connection to a world's stream server, which listens on the world's port + 100.
 */
public class ResponseChannel extends SecureChannel<GameMessages.ClientEvent, GameMessages.ServerEvent> {

    ResponseChannel(String host, int port) {
        super(host, port, false, GameMessages.ServerEvent.parser());
    }

}
