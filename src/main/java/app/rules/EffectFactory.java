package app.rules;

import app.proto.AnimBindings.Anim;
import app.world.GameWorld;

/**
 * The animation the map's tiles play: the one the world binds to the map the player is on.
 */
public class EffectFactory {

    public static Anim create(GameWorld world) {
        return world.getBadgeMap().get(world.getPool(), Anim.NONE);
    }

    /**
     * Whether the map the player is on plays an animation.
     */
    public static boolean isEffectActive(GameWorld world) {
        return create(world) != Anim.NONE;
    }
}
