package app.connection;

/**
 * The server's handshake signature did not verify against the server key.
 */
public class InvalidFingerprintException extends Exception {
}
