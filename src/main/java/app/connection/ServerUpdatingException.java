package app.connection;

/**
 * The server is being updated and accepts no connections.
 */
public class ServerUpdatingException extends Exception {
}
