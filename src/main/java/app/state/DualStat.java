package app.state;

/**
 * Two values that run down together.
 */
public class DualStat {
}
