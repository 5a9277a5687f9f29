/*
 * Answers quest-progress questions by walking a quest's stages in order against the current
 * GameWorld. Two checks drive everything: isDone looks for world.getPool() among a stage's
 * completed ids, and isGatedOut combines level bounds with two lists of quest-id tests joined by
 * the stage's operator. Stage requirements are tested separately through RequirementEvaluator,
 * stopping at the first whose condition passes.
 */
package app.client;

import com.badlogic.gdx.utils.Array;

import app.data.Tiles.QuestDefinition;
import app.util.Clock;
import app.proto.ItemPlacements;
import app.world.GameWorld;

import java.util.List;
import java.util.Random;

public class ConditionEvaluator {
    /**
     * Counts not-done stages only up to the first stage where isGatedOut is false, so later stages
     * are ignored even when isGatedOut holds for them. E.g. isGatedOut results true, true, false,
     * true with nothing done give 2.
     */
    private static int countAvailable(QuestDefinition quest, GameWorld world) {
        int count = 0;
        for (int i = 0; i < quest.getStageCount(); i++) {
            QuestDefinition.QuestStage entry = quest.getStage(i);
            if (!isGatedOut(entry, world)) {
                break;
            }
            if (!isDone(entry, world)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Integer percentage, truncated: 2 counted out of 3 incomplete gives 66. When every stage is
     * done, countIncomplete is 0 and the result is 100.
     */
    public static int percentComplete(QuestDefinition quest, GameWorld world) {
        int incomplete = countIncomplete(quest, world);
        if (incomplete == 0) {
            return 100;
        }
        // The stages counted by countAvailable are a subset of those countIncomplete counts, so
        // the result stays within 0 to 100.
        return countAvailable(quest, world) * 100 / incomplete;
    }

    /**
     * Returns the earliest stage that is not done and passes isGatedOut, or null if there is none,
     * which includes a quest without stages.
     */
    public static QuestDefinition.QuestStage firstOpenEntry(QuestDefinition quest, GameWorld world) {
        for (int i = 0; i < quest.getStageCount(); i++) {
            QuestDefinition.QuestStage entry = quest.getStage(i);
            if (!isDone(entry, world) && !isGatedOut(entry, world)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first requirement whose condition passes, or null; requirements after it are not
     * evaluated.
     */
    public static QuestDefinition.QuestRequirement firstPassingOutcome(QuestDefinition.QuestStage stage, GameWorld world, Clock clock, Random random) {
        for (int i = 0; i < stage.getRequirementCount(); i++) {
            QuestDefinition.QuestRequirement step = stage.getRequirement(i);
            if (RequirementEvaluator.evaluate(step.getCondition(), world, clock, random)) {
                return step;
            }
        }
        return null;
    }

    /**
     * Appends requirements in order up to and including the first that passes, then returns true;
     * if none passes, all are appended and the result is false. outcomes is not cleared, so
     * earlier entries stay in front.
     */
    public static boolean collectOutcomes(QuestDefinition.QuestStage stage, GameWorld world, Clock clock, Random random, Array<QuestDefinition.QuestRequirement> outcomes) {
        for (int i = 0; i < stage.getRequirementCount(); i++) {
            QuestDefinition.QuestRequirement step = stage.getRequirement(i);
            outcomes.add(step);
            if (RequirementEvaluator.evaluate(step.getCondition(), world, clock, random)) {
                return true;
            }
        }
        return false;
    }

    private static int countIncomplete(QuestDefinition quest, GameWorld world) {
        int count = 0;
        for (int i = 0; i < quest.getStageCount(); i++) {
            if (!isDone(quest.getStage(i), world)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gives the stage's 1-based place among not-done stages, matching by reference, or 0 when it
     * is not in the quest. E.g. with stages A (done), B and C, C gets 2, since only B raises the
     * index.
     */
    public static int indexOfEntry(QuestDefinition quest, QuestDefinition.QuestStage stage, GameWorld world) {
        int index = 1;
        for (int i = 0; i < quest.getStageCount(); i++) {
            if (quest.getStage(i) == stage) {
                return index;
            }
            if (!isDone(quest.getStage(i), world)) {
                index++;
            }
        }
        return 0;
    }

    /**
     * Below the max-level case, amountCheck must pass on the required-quest list, presenceCheck
     * must pass on the start-quest list, and the level must reach the required level. A max level
     * of 0 removes the upper bound.
     */
    public static boolean isGatedOut(QuestDefinition.QuestStage stage, GameWorld world) {
        int level = world.getPlayer().getLevel();
        // Past a non-zero maximum level the stage counts as reached without further checks
        if (stage.getMaxLevel() != 0 && level > stage.getMaxLevel()) {
            return true;
        }
        return meetsPrimaryRequirements(stage, world)
                && meetsSecondaryRequirements(stage, world)
                && level >= stage.getRequiredLevel();
    }

    public static boolean isDone(QuestDefinition.QuestStage stage, GameWorld world) {
        int currentId = world.getPool();
        return stage.getCompletedIdsList().contains(currentId);
    }

    private static boolean meetsPrimaryRequirements(QuestDefinition.QuestStage stage, GameWorld world) {
        return evaluateRequirements(stage.getRequiredQuestList(), stage.getOperator(), world, amountCheck);
    }

    /**
     * An empty list passes. Otherwise AND starts from true and OR from false, and every id is
     * tested even after the result is settled: OR over false, true gives true, while AND gives
     * false.
     */
    private static boolean evaluateRequirements(List<QuestDefinition.QuestStage.StageStep> steps, QuestDefinition.QuestStage.Operator join, GameWorld world, ConditionEvaluator.RequirementTest test) {

        if (steps.isEmpty()) {
            return true;
        }

        boolean result = (join == QuestDefinition.QuestStage.Operator.AND);

        for (int i = 0; i < steps.size(); i++) {
            QuestDefinition.QuestStage.StageStep step = steps.get(i);
            boolean currentResult = test.test(world, step.getQuestId());

            if (join == QuestDefinition.QuestStage.Operator.OR) {
                result = result || currentResult;
            } else {
                result = result && currentResult;
            }
        }
        return result;
    }

    private static boolean meetsSecondaryRequirements(QuestDefinition.QuestStage stage, GameWorld world) {
        return evaluateRequirements(stage.getStartQuestList(), stage.getOperator(), world, presenceCheck);
    }

    private static final PresenceCheck presenceCheck = new PresenceCheck();
    private static final AmountCheck amountCheck = new AmountCheck();

    private static final class PresenceCheck implements ConditionEvaluator.RequirementTest {
        @Override
        public boolean test(GameWorld world, int id) {
            return world.getSceneMap().containsKey(id);
        }
    }

    private interface RequirementTest {
        boolean test(GameWorld world, int id);
    }

    /**
     * A missing id reads the default entry, whose count is 0, so only a stored entry with a
     * positive count passes; presenceCheck instead accepts any stored value.
     */
    private static final class AmountCheck implements ConditionEvaluator.RequirementTest {
        @Override
        public boolean test(GameWorld world, int id) {
            ItemPlacements.MapChange.InventoryEntry entry = (ItemPlacements.MapChange.InventoryEntry) world.getSceneMap().get(id, ItemPlacements.MapChange.InventoryEntry.getDefaultInstance());
            return entry.getCount() > 0;
        }
    }
}
