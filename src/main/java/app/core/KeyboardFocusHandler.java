/*
 * Hides the on-screen keyboard when the stage loses keyboard focus, checked each time update is
 * called.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class KeyboardFocusHandler {

    private final Stage stage;
    /**
     * True when there was no focus at the previous update. The keyboard is hidden only on the
     * change from focused to unfocused.
     */
    private boolean keyboardHidden;

    public KeyboardFocusHandler(Stage stage) {
        this.stage = stage;
    }

    // Hides the on-screen keyboard once when the keyboard focus is lost.
    public void update() {
        Actor keyboardFocus = stage.getKeyboardFocus();

        if (keyboardFocus == null && !keyboardHidden) {
            Gdx.input.setOnscreenKeyboardVisible(false);
        }

        keyboardHidden = keyboardFocus == null;
    }

}
