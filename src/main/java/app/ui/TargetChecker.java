/*
 * Decides whether an entity can be attacked under the lock-monster-target setting, reading the
 * locked target id from the world's target timer.
 */
package app.ui;

import app.client.GameSettings;
import app.entity.Entity;
import app.entity.Monster;
import app.world.GameWorld;

public class TargetChecker {
    private final GameWorld world;
    private final GameSettings settings;

    public TargetChecker(GameWorld world, GameSettings settings) {
        this.world = world;
        this.settings = settings;
    }

    public boolean isTargetAttackable(long entityId) {
        long lockedTarget = world.getTargetTimer().getTargetId();

        // Only the locked target itself is restricted: with the setting on and the ids matching,
        // it is attackable unless it is a Monster. A value of -1 means no lock, and every other id
        // is allowed.
        if (settings.isLockMonsterTarget() && lockedTarget != -1 && lockedTarget == entityId) {
            Entity lockedEntity = world.getEntities().get(lockedTarget);
            return !(lockedEntity instanceof Monster);
        }

        return true;
    }
}
