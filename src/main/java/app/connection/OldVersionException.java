package app.connection;

/**
 * The server no longer accepts this client version.
 */
public class OldVersionException extends Exception {
}
