package app.text;

import com.badlogic.gdx.utils.Array;

/**
 * One emoji and the names it is written with.
 */
public class TextEntry {

    private final Array<String> keys;

    public TextEntry(String... keys) {
        this.keys = Array.with(keys);
    }

    public Array<String> keys() {
        return keys;
    }

}
