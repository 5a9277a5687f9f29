package app.core;

import com.badlogic.gdx.utils.ObjectMap;
import com.github.tommyettinger.textra.Font;

/**
 * The rich-text fonts by name. Ready once all of them are stored.
 */
public class FontCache {

    private final ObjectMap<String, Font> fonts = new ObjectMap<>();

    private boolean ready;

    public void put(String name, Font font) {
        fonts.put(name, font);
    }

    public Font getFont(String name) {
        return fonts.get(name);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
