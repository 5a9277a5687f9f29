package app.state;

/**
 * The player reports and votes the player sees.
 */
public class ReportsState {
}
