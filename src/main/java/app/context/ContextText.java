package app.context;

import com.badlogic.gdx.utils.Array;

/**
 * Finds the entries a message refers to.
 */
public class ContextText {

    /**
     * Adds to {@code found} each of the entries whose text occurs in the message, and returns the
     * message.
     */
    public static String format(String message, Array<ContextEntry> entries, Array<ContextEntry> found) {
        for (ContextEntry entry : entries) {
            if (message.contains(entry.getText())) {
                found.add(entry);
            }
        }
        return message;
    }
}
