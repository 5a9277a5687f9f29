package app.client;

import com.badlogic.gdx.graphics.Color;

/**
 * Tints of the on-screen HUD buttons.
 */
public class UiColors {

    /**
     * A held button shows fully opaque; idle ones are drawn see-through.
     */
    public static final Color PRESSED = new Color(1f, 1f, 1f, 1f);
}
