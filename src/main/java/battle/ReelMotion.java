package battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Moves the fish inside the pond: it swims at its speed, in pixels per second, towards a random
 * point and then picks the next one. The fish always stays fully inside the bounds.
 */
public class ReelMotion {
    private final float maxX;
    private final float maxY;
    private final float speed;
    private final Vector2 position = new Vector2();
    private final Vector2 target = new Vector2();
    private final Vector2 step = new Vector2();

    /**
     * The fish moves the same way for the whole of the fishing duration.
     */
    public ReelMotion(int duration, float width, float height, float fishSize, float speed) {
        this.maxX = width - fishSize;
        this.maxY = height - fishSize;
        this.speed = speed;
        position.set(MathUtils.random(maxX), MathUtils.random(maxY));
        target.set(MathUtils.random(maxX), MathUtils.random(maxY));
    }

    /**
     * Advances the fish by the elapsed seconds and returns its position; the vector is reused.
     */
    public Vector2 update(float delta) {
        float distance = speed * delta;
        if (position.dst(target) <= distance) {
            position.set(target);
            target.set(MathUtils.random(maxX), MathUtils.random(maxY));
        } else {
            position.add(step.set(target).sub(position).setLength(distance));
        }
        return position;
    }
}
