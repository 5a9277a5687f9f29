package app.connection;

/**
 * The server's host name could not be resolved.
 */
public class NoHostException extends Exception {
}
