// Stand-in for the chat's translation engine, which can't be had here: no text is ever
// translated.
package app.translate;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.Assets;
import app.client.GameSettings;
import app.util.Platform;

/**
 * Translates a player's message into the player's language, for the translate buttons of the
 * player and report windows. The client has no translation engine of its own here, so no text is
 * translated: {@link #translate} answers null, which the windows show as "no text to translate".
 */
public class Translator {
    public Translator(Platform platform, Assets assets, GameSettings settings) {
    }

    /**
     * The translated text as a label, or null when the text can't be translated.
     * {@code onTranslated} runs when a translation arrives later; it may be null.
     */
    public Label translate(String text, Runnable onTranslated) {
        return null;
    }
}
