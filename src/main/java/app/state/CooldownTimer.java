package app.state;

/**
 * The player's targets and how long each lock has been held.
 */
public class CooldownTimer {
}
