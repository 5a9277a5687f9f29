/*
 * Sets whether an actor receives touch input and returns the same actor, typed as its own class,
 * so that calls can be chained inline.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class TouchUtil {
    public static <T extends Actor> T disableTouch(final T actor) {
        return setTouchEnabled(actor, false);
    }

    public static <T extends Actor> T setTouchEnabled(
            final T actor,
            final boolean enabled
    ) {
        actor.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        return actor;
    }
}
