package game.render;

import app.entity.Entity;
import app.world.GameWorld;

/**
 * How entities show while the world is in focus mode, where only the player stands out.
 */
public class EffectMath {

    private static final float FADED = 0.5f;

    /**
     * Whether the entity's name and bars are left out in focus mode.
     */
    public static boolean isHidden(GameWorld world, Entity entity) {
        return entity != world.getPlayer();
    }

    public static float fadeFactor(GameWorld world, Entity entity) {
        return entity == world.getPlayer() ? 1 : FADED;
    }
}
