/*
 * Reveals text over time one step at a time. Each step costs a delay chosen by its first
 * character: the punctuation delay for ., ! or ?, the comma delay for a comma, and the base delay
 * otherwise. advance spends frame time on steps, takeRemaining returns the rest untimed, and
 * setText starts over while keeping any delays scaled by setSpeed.
 */
package app.client;

import com.badlogic.gdx.utils.CharArray;

public class TypewriterText {
    private final CharArray output;
    private float baseDelay;
    private float punctuationDelay;
    private float commaDelay;
    private CharSequence text = "";
    private int position;
    private float timer;
    private float elapsed;

    public TypewriterText(float baseDelay, float punctuationDelay, float commaDelay) {
        this.baseDelay = baseDelay;
        this.punctuationDelay = punctuationDelay;
        this.commaDelay = commaDelay;
        output = new CharArray();
    }

    private void appendRepeated(char ch) {
        while (position < text.length() && text.charAt(position) == ch) {
            output.add(ch);
            position++;
        }
    }

    private void appendUntilBreak() {
        char ch;
        do {
            ch = text.charAt(position++);
            output.add(ch);
        } while (ch != '[' && ch != ']' && position < text.length());
    }

    /**
     * A step starting with [ takes everything up to the next bracket, so a tag like [RED] or an
     * escaped [[ appears at once. A run of the same sentence mark, such as ..., is also one step
     * charged a single delay.
     */
    private void appendNext() {
        char ch = text.charAt(position++);
        output.add(ch);
        if (ch == '[') {
            appendUntilBreak();
        } else if (isSentenceEnd(ch)) {
            appendRepeated(ch);
        }
    }

    private float delayFor(char ch) {
        if (isSentenceEnd(ch)) {
            return punctuationDelay;
        } else if (ch == ',') {
            return commaDelay;
        } else {
            return baseDelay;
        }
    }

    private boolean isSentenceEnd(char ch) {
        return ch == '?' || ch == '!' || ch == '.';
    }

    public CharArray advance(float delta) {
        // The same array is cleared and returned on every call, so callers must use it before
        // calling again.
        output.clear();

        if (position == text.length()) {
            return output;
        }

        // Leftover time carries between calls. With base 0.035 and delta 0.1, the timer goes -0.1,
        // -0.065, -0.03, 0.005, revealing three characters and owing 0.005.
        timer -= delta;

        for (; timer < 0 && position < text.length(); ) {
            float delay = delayFor(text.charAt(position));
            timer += delay;
            elapsed += delay;

            appendNext();
        }

        return output;
    }

    public CharArray takeRemaining() {
        output.clear();
        while (position < text.length()) {
            output.add(text.charAt(position++));
        }
        return output;
    }

    public float progress() {
        if (text.length() == 0) return 1f;

        return (float) position / text.length();
    }

    public float elapsedTime() {
        return elapsed;
    }

    public boolean isFinished() {
        return position == text.length();
    }

    public void setSpeed(float scale) {
        baseDelay *= scale;
        punctuationDelay *= scale;
        commaDelay *= scale;
    }

    public void setText(CharSequence text) {
        this.text = text;
        position = 0;
        timer = 0;
        elapsed = 0;
    }
}
