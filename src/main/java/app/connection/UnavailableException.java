package app.connection;

/**
 * The server could not be reached.
 */
public class UnavailableException extends Exception {
}
