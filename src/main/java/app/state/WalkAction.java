package app.state;

/**
 * A walk the player asked for by tapping the map.
 */
public class WalkAction {
}
