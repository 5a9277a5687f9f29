package app.state;

/**
 * Named timers of the world.
 */
public class TimerBank {
}
