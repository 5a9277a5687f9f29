package app.state;

/**
 * The trades the player takes part in.
 */
public class TradeContext {
}
