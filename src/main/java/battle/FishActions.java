package battle;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * The endless animations of the fishing minigame.
 */
public class FishActions {

    /**
     * Turns the fish a little to each side and back.
     */
    public static Action fishWiggle() {
        return Actions.forever(Actions.sequence(Actions.rotateBy(10, 0.25f), Actions.rotateBy(-20, 0.5f), Actions.rotateBy(10, 0.25f)));
    }

    /**
     * Moves the hook one pixel up and down.
     */
    public static Action hookBob() {
        return Actions.forever(Actions.sequence(Actions.moveBy(0, 1, 0.5f), Actions.moveBy(0, -1, 0.5f)));
    }
}
