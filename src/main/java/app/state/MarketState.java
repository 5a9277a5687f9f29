package app.state;

/**
 * The player's market offers in the world.
 */
public class MarketState {
}
