/*
 * Sets a message on a TypewriterText and scales its delays so the whole message types out in
 * duration, measured by one full dry run.
 */
package app.client;

public class TypewriterHelper {
    public static void startTyping(TypewriterText text, String message, float duration) {
        if (duration == 0) {
            return;
        }
        text.setText(message);
        text.advance(1_000_000f);
        float elapsed = text.elapsedTime();
        text.setText(message);
        if (elapsed > 0) {
            text.setSpeed(duration / elapsed);
        }
    }
}
