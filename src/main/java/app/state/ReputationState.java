package app.state;

/**
 * The player's reputation: tier and job progress.
 */
public class ReputationState {
}
