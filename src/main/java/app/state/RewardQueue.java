package app.state;

/**
 * Rewards waiting to be shown to the player.
 */
public class RewardQueue {
}
