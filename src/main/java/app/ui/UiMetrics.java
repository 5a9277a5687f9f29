package app.ui;

import app.client.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Measures the part of the screen the HUD keeps below the map.
 */
public final class UiMetrics {

    /**
     * The room GameScreen keeps under the map for the docked chat, in the ui stage's units.
     */
    private static final float DOCKED_CHAT_HEIGHT = 150f;

    private UiMetrics() {
    }

    /**
     * The height in screen pixels that the docked chat takes at the bottom; 0 when the chat is not
     * docked.
     */
    public static float measure(GameSettings settings, Stage stage) {
        if (!settings.isDockedChat()) {
            return 0f;
        }
        return DOCKED_CHAT_HEIGHT * Gdx.graphics.getHeight() / stage.getViewport().getWorldHeight();
    }
}
