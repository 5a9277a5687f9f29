/*
 * Exposes a fixed list of colours, copied from Colors2.PALETTE without the one excluded colour,
 * and returns entries by index with clamping.
 */
package app.client;

import app.util.Colors2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class ColorPalette {
    public static final Array<Color> colors = createColors();

    /**
     * Any index at or past the end returns the last colour, so callers can pass unbounded
     * counters; negative indexes are not clamped.
     */
    public static Color getColor(int index) {
        if (index >= colors.size) {
            return colors.get(colors.size - 1);
        }
        return colors.get(index);
    }

    private static Array<Color> createColors() {
        Array<Color> list = new Array<>(Colors2.PALETTE);
        // Removal matches by identity (true), so only that exact Color instance is dropped.
        list.removeValue(Colors2.EXCLUDED_COLOR, true);
        return list;
    }
}
