package app.state;

/**
 * A task request waiting for its result, with what to do on success or failure.
 */
public class PendingState {
}
