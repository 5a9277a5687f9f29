/*
 * Tracks whether the player may act on the current quest objective. It remembers the last
 * objective checked and whether that objective was in reach on the previous check.
 */
package app.client;

import app.data.Tiles.QuestDefinition.QuestRequirement;
import app.world.GameWorld;

public class TargetSwitchChecker
{
    private final GameWorld player;
    private QuestRequirement lastTarget;
    private boolean hasTargetLock;

    public TargetSwitchChecker(GameWorld player)
    {
        this.player = player;
    }

    /**
     * Reach is 3 tiles unless a lock is held and the objective sets a range. In that case the
     * objective's range is used, and a range of zero or less means 20.
     */
    private int getRangeFor(QuestRequirement objective)
    {
        var hasRange = hasTargetLock && objective.hasRange();

        if (!hasRange) {
            return 3;
        }

        var range = objective.getRange().getValue();
        var defaultRange = range <= 0 ? 20 : range;

        return defaultRange;
    }
    public boolean canUseTarget(QuestRequirement objective)
    {
        // A new objective starts without a lock
        if(objective != lastTarget) {
            lastTarget = objective;
            hasTargetLock = false;
        }

        var pathState = player.getPosition();
        var range = getRangeFor(objective);

        var compatibleFloor = pathState.getZ() == objective.getLocation().getZ();
        var inRange = TileGeometry.isWithinRange(pathState, objective.getLocation(), range);
        var canAttack = compatibleFloor && inRange;

        // A pass widens the next check to the objective's range; a failure drops it back to 3.
        hasTargetLock = canAttack;

        return canAttack;
    }
}
