package game.render;

import com.badlogic.gdx.math.MathUtils;

/**
 * A value that swells and fades once a second, between 0 and 1.
 */
public class Pulse {

    public static float value(float time) {
        return (MathUtils.sin(time * MathUtils.PI2) + 1) / 2;
    }
}
