package errors;

/**
 * Handles the errors of the running game.
 */
public class ErrorHandler {
}
