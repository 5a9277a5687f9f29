/*
 * Holds a long number paired with a text; both are fixed at construction and read through getters.
 */
package app.battle;

public class NumberedText {
    private final long number;
    private final String text;

    public NumberedText(long number, String text) {
        this.number = number;
        this.text = text;
    }

    public long getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }
}
