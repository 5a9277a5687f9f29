package app.util;

/**
 * Handed to the world renderer when the world is entered. Nothing reads it yet.
 */
public class EventTracker {
}
