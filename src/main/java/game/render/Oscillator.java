package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * A wave between -1 and 1, once a second.
 */
public class Oscillator {

    public static float value(float time) {
        return MathUtils.sin(time * MathUtils.PI2);
    }
}
