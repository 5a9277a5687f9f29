package game.render;

import app.entity.Entity;

import game.movement.StepStats;

public class MotionCheck {

    /**
     * Whether the entity is between two cells.
     */
    public static boolean isWalking(Entity entity, RenderContextBuilder context) {
        return StepStats.hasIncompleteStep(context.getGame().getStepLists().get(entity.getId()));
    }
}
