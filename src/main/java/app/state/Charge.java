package app.state;

/**
 * The charge of the player's next strike.
 */
public class Charge {
}
