/*
 * Three foot phases; ALL lists them in declaration order.
 */
package game.movement;

import com.badlogic.gdx.utils.Array;

public enum Foot {
    RIGHT_FOOT, STANDING, LEFT_FOOT;

    public static final Array<Foot> ALL = Array.with(Foot.values());
}
