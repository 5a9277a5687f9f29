/*
 * Decides whether a mount's repeatable task can start. The mount's condition must pass, and then
 * at least one task id must be off cooldown, judged by its timer entry in the world's scene map,
 * with the player's level reaching that id's required level. Other helpers classify an inventory
 * entry's state and check eligibility: not locked, level 100 or more, and optionally a task with a
 * cooldown.
 */
package app.client;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.data.QuestCatalog;
import app.util.Clock;
import app.entity.ActiveMount;
import app.entity.PlayerProfile;
import app.proto.ItemPlacements;
import app.proto.ItemCounts;
import app.client.ServerInfo;
import app.proto.Upgrades;
import app.world.GameWorld;

public class TaskRules {
    public static int computeCooldown(Upgrades.Task task, ServerInfo serverInfo) {
        if (!task.hasCooldown()) {
            return -1;
        } else {
            // When the server is ready the cooldown becomes a seventh of its length, rounded down
            // by integer division, so 100 s becomes 14 s; -1 above means no cooldown.
            int divider = serverInfo.isReady() ? 7 : 1;
            return task.getCooldown().getSeconds() / divider;
        }
    }

    /**
     * Returns true for the first id that is both expired and level-qualified; an empty list gives
     * false.
     */
    public static boolean anyTaskReady(List<Integer> tasks, int duration, GameWorld world, QuestCatalog context, Clock clock) {
        for (int i = 0; i < tasks.size(); i++) {
            int taskId = tasks.get(i);
            int currentLevel = world.getPlayer().getLevel();
            int requiredLevel = context.get(taskId).getRequiredLevel();
            if (isTaskExpired(taskId, duration, world, clock) && currentLevel >= requiredLevel) {
                return true;
            }
        }
        return false;
    }

    public static boolean canStartTask(ActiveMount mount, GameWorld world, QuestCatalog context, Clock clock, Random random, ServerInfo serverInfo) {
        if (!RequirementEvaluator.evaluate(mount.getDefinition().getCondition(), world, clock, random)) {
            return false;
        }
        Upgrades.Task task = mount.getDefinition().getTask();
        int duration = computeCooldown(task, serverInfo);

        return anyTaskReady(task.getTaskIdsList(), duration, world, context, clock);
    }

    public static boolean isCompleted(ItemPlacements.MapChange.InventoryEntry entry) {
        return entry.getState().getStateCase() == ItemCounts.InventoryCounter.StateCase.COMPLETED;
    }

    public static boolean isEnded(ItemPlacements.MapChange.InventoryEntry entry) {
        return entry.getState()
            .hasItemsCount()
            || entry.getState()
            .hasMonstersCount();
    }

    public static boolean isTaskExpired(int id, int cooldownSeconds, GameWorld world, Clock clock) {
        // An id with no entry reads the default instance, with no state set and not completed, so
        // it counts as expired only when there is no cooldown.
        ItemPlacements.MapChange.InventoryEntry timer = (ItemPlacements.MapChange.InventoryEntry) world
            .getSceneMap()
            .get(id, ItemPlacements.MapChange.InventoryEntry.getDefaultInstance());
        boolean isRunning = timer.getState()
            .getCompleted();
        boolean hasState = timer.getState()
            .getStateCase() != ItemCounts.InventoryCounter.StateCase.STATE_NOT_SET;
        boolean hasCooldown = cooldownSeconds >= 0;
        // clock.now() is treated as milliseconds and cut to whole seconds. E.g. cooldown 60,
        // updated at 1000 s and now 1060000 ms gives 1060 - 1000 = 60, which meets the cooldown.
        boolean cooldownMet = TimeUnit.MILLISECONDS
            .toSeconds(clock.now())
            - timer.getUpdatedAtSeconds() >= cooldownSeconds;

        // With a cooldown the entry must be completed and old enough; without one it must never
        // have had a state set.
        boolean expired = (hasCooldown && isRunning && cooldownMet) ||
            (!hasCooldown && !hasState);
        return expired;
    }

    public static boolean isEligible(PlayerProfile self) {
        return !self.isLocked() && self.getLevel() >= 100;
    }

    public static boolean isEligibleWithTask(PlayerProfile self, ActiveMount target) {
        return isEligible(self) && target.getDefinition().getTask().hasCooldown();
    }
}
