package app.state;

/**
 * The effects lying on the map's cells.
 */
public class FieldEffects {
}
