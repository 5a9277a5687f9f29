package app.state;

/**
 * The player's guild and the guild requests waiting for an answer.
 */
public class Guild {
}
