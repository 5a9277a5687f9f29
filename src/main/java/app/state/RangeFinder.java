package app.state;

/**
 * Distances from the player to what the player aims at.
 */
public class RangeFinder {
}
