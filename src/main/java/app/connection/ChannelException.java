package app.connection;

/**
 * The server refused the client's channel (app id) in the handshake.
 */
public class ChannelException extends Exception {
}
