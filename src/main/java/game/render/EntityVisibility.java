package game.render;

import app.entity.Entity;
import app.entity.EntityStatus;
import app.world.GameWorld;

public class EntityVisibility {

    /**
     * The alpha to draw the entity with: the given alpha, faded while the entity comes into or
     * leaves the world.
     */
    public static float alphaFor(Entity entity, float alpha, GameWorld world) {
        EntityStatus status = world.getStatuses().get(entity.getId());
        return status == null ? alpha : alpha * status.getAlpha();
    }
}
