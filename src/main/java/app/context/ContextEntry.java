package app.context;

/**
 * A thing a player message refers to, known by the text that names it in the message.
 */
public class ContextEntry {
    private final String text;

    public ContextEntry(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
