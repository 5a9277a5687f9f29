/*
 * Tests two actors for overlap using their boxes in stage space, refilling reused scratch objects
 * instead of allocating on each call.
 */
package battle;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Tells whether the bounds of two actors overlap on the stage.
 */
public class CollisionChecker {
    private final Vector2 corner = new Vector2();
    private final Rectangle first = new Rectangle();
    private final Rectangle second = new Rectangle();

    public boolean overlaps(Actor a, Actor b) {
        return stageBounds(a, first).overlaps(stageBounds(b, second));
    }

    private Rectangle stageBounds(Actor actor, Rectangle bounds) {
        // Only the local origin goes through the actor's transforms; width and height stay
        // unscaled, so the box is upright and unscaled.
        actor.localToStageCoordinates(corner.set(0, 0));
        return bounds.set(corner.x, corner.y, actor.getWidth(), actor.getHeight());
    }
}
