package app.state;

/**
 * The key frames reached by the running animations.
 */
public class KeyFrameTracker {
}
