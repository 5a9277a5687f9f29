package app.state;

/**
 * An item the player wears, with its energy and the attacker it serves.
 */
public class Attacker {
}
