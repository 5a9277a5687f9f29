package app.state;

/**
 * The screen shake and device vibration to play.
 */
public class VibrationState {
}
