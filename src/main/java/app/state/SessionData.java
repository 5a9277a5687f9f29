package app.state;

/**
 * The aggressive exhaustion after a hostile spell.
 */
public class SessionData {
}
