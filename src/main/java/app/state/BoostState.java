package app.state;

/**
 * The running boosts and their timers.
 */
public class BoostState {
}
