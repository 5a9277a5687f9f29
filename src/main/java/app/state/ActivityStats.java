package app.state;

/**
 * Counts of what the player does: moves, chat lines, actions.
 */
public class ActivityStats {
}
