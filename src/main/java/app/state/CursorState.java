package app.state;

/**
 * Where the cursor on the map points.
 */
public class CursorState {
}
