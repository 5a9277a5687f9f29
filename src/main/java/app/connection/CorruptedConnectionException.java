package app.connection;

/**
 * The connection broke or carried a frame that could not be read.
 */
public class CorruptedConnectionException extends Exception {
}
