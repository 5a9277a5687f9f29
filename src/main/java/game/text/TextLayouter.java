package game.text;

import com.badlogic.gdx.graphics.Color;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.Layout;

/**
 * Lays out text with a font into one reused layout, so the result holds only until the next call.
 */
public class TextLayouter {

    private final Layout layout = new Layout();

    /**
     * One line of white text, as wide as it needs.
     */
    public Layout layout(Font font, String text) {
        return layoutText(font, text, Color.WHITE, 0, Integer.MAX_VALUE);
    }

    /**
     * White text wrapped at the width, with at most maxLines lines.
     */
    public Layout wrapText(Font font, String text, float width, int maxLines) {
        return layoutText(font, text, Color.WHITE, width, maxLines);
    }

    /**
     * A width of 0 does not wrap.
     */
    public Layout layoutText(Font font, String text, Color color, float width, int maxLines) {
        layout.clear();
        layout.setFont(font);
        layout.setBaseColor(color);
        layout.setTargetWidth(width);
        layout.setMaxLines(maxLines);
        return font.markup(text, layout);
    }
}
