package app.focus;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Which actors may hold the keyboard focus while the game is played.
 */
public class FocusRules {

    /**
     * Text fields of every kind (text areas and key fields too) keep the focus, so typing goes on
     * while the world takes key presses.
     */
    public static boolean keepsFocus(Actor actor) {
        return actor instanceof TextField;
    }
}
