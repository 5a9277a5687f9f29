package app.connection;

/**
 * The server did not answer in time.
 */
public class RequestTimeoutException extends Exception {
}
