/*
 * Holds a fixed table of unlock rules keyed by button number and answers queries against it. An
 * unmapped number falls back to the default Rule, which has no fields set, so the number getters
 * give 0 for it. isUnlocked hands the rule to RequirementEvaluator unless the server state unlocks
 * everything. The days getters feed the lock countdown, and getLevelRequirement feeds the level
 * text.
 */
package app.ui;

import com.badlogic.gdx.utils.IntMap;

import unlock.Unlock;
import unlock.Unlock.Rule;
import unlock.Unlock.Rule.AnyOf;
import unlock.Unlock.Rule.AnyOf.Clause;
import unlock.Unlock.Rule.Reward;
import app.client.RequirementEvaluator;
import app.world.GameWorld;
import app.proto.ItemCounts.InventoryCounter;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import app.util.Clock;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class LockRequirements {
    /**
     * Built once at class load and shared by all callers; nothing in this class changes it
     * afterwards.
     */
    static final IntMap<Unlock.Rule> REQUIREMENTS = buildRequirements();

    public static int getDaysRequirement(ButtonId button) {
        // This reads the Level field: button 34 gives 48, buttons 11, 16 and 23 give 24, and every
        // other button gives 0.
        Unlock.Rule requirement = REQUIREMENTS.get(button.getNumber(), Rule.getDefaultInstance());

        return requirement.hasLevel() ? requirement.getLevel().getValue() : 0;
    }

    public static int getRemainingDays(ButtonId button, long startTime, Clock clock) {
        // startTime is subtracted after now is converted to seconds, so it must be in seconds. For
        // example, with a requirement of 48 and 30 hours played the result is 18; after 60 hours
        // it is -12, since nothing clamps it.
        long played = TimeUnit.MILLISECONDS.toSeconds(clock.now()) - startTime;
        // toHours truncates, so 89 minutes count as 1 hour.
        long playedHours = TimeUnit.SECONDS.toHours(played);

        return (int)(getDaysRequirement(button) - playedHours);
    }

    // Unlock rules keyed by button number.
    private static IntMap<Unlock.Rule> buildRequirements() {
        IntMap<Unlock.Rule> requirements = new IntMap<>();
        // sword, hammer and foodLevel are built once and reused under several keys. hammer appears
        // only inside any-of clauses.
        Rule sword = Rule.newBuilder()
                .setItem(Reward.newBuilder().setItemId(5102).setCounts(InventoryCounter.newBuilder().setCompleted(true))).build();
        Rule hammer = Rule.newBuilder()
                .setItem(Reward.newBuilder().setItemId(1000).setCounts(InventoryCounter.newBuilder().setCompleted(true))).build();
        // foodLevel is a threshold of 25 compared with equal-or-greater, so getLevelRequirement
        // reports 25 for buttons 12, 15, 31 and 43.
        Rule foodLevel = Rule.newBuilder().setThreshold(
                Rule.Threshold.newBuilder().setValue(25).setComparison(Rule.Threshold.Comparison.EQUAL_OR_GREATER_THAN)).build();
        requirements.put(35, sword);
        // Buttons 36 and 42 get identical but separately built any-of rules. Because the threshold
        // sits inside a clause, both number getters return 0 for them, so the overlay is blank and
        // the dialog shows its generic message.
        requirements.put(36, Rule.newBuilder().setAnyOf(
                AnyOf.newBuilder().addClauses(Clause.newBuilder().setRule(hammer)).addClauses(
                        Clause.newBuilder().setRule(foodLevel))).build());
        requirements.put(42, Rule.newBuilder().setAnyOf(
                AnyOf.newBuilder().addClauses(Clause.newBuilder().setRule(hammer)).addClauses(
                        Clause.newBuilder().setRule(foodLevel))).build());
        // Level 48 is what getDaysRequirement returns here, so the overlay shows "2d" for button
        // 34.
        requirements.put(34, Rule.newBuilder().setLevel(Rule.Level.newBuilder().setValue(48)).build());
        requirements.put(7, sword);
        requirements.put(37, Rule.newBuilder().setThreshold(
                Rule.Threshold.newBuilder().setValue(3).setComparison(Rule.Threshold.Comparison.EQUAL_OR_GREATER_THAN)).build());
        requirements.put(20, Rule.newBuilder().setThreshold(
                Rule.Threshold.newBuilder().setValue(3).setComparison(Rule.Threshold.Comparison.EQUAL_OR_GREATER_THAN)).build());
        requirements.put(14, sword);
        requirements.put(12, foodLevel);
        requirements.put(11, Rule.newBuilder().setLevel(
                Rule.Level.newBuilder().setValue(24)).build());
        requirements.put(15, foodLevel);
        requirements.put(19, sword);
        requirements.put(2, sword);
        requirements.put(3, Rule.newBuilder().setThreshold(
                Rule.Threshold.newBuilder().setValue(2).setComparison(Rule.Threshold.Comparison.EQUAL_OR_GREATER_THAN)).build());
        requirements.put(32, Rule.newBuilder().setAnyOf(
                AnyOf.newBuilder().addClauses(Clause.newBuilder().setRule(
                        Rule.newBuilder().setFlag(Rule.Flag.newBuilder().setValue(0)).setRepeatable(true))).addClauses(
                        Clause.newBuilder().setRule(sword))).build());
        requirements.put(10, Rule.newBuilder().setAnyOf(
                AnyOf.newBuilder().addClauses(Clause.newBuilder().setRule(
                        Rule.newBuilder().setItem(Reward.newBuilder().setItemId(3052).setCounts(InventoryCounter.newBuilder().setCompleted(true))))).addClauses(
                                Clause.newBuilder().setRule(sword))).build());
        requirements.put(16, Rule.newBuilder().setLevel(
                Rule.Level.newBuilder().setValue(24)).build());
        requirements.put(31, foodLevel);
        requirements.put(43, foodLevel);
        requirements.put(4, sword);
        requirements.put(22, sword);
        requirements.put(23, Rule.newBuilder().setLevel(
                Rule.Level.newBuilder().setValue(24)).build());
        requirements.put(27, sword);
        requirements.put(5, sword);
        requirements.put(6, Rule.newBuilder().setThreshold(
                Rule.Threshold.newBuilder().setValue(5).setComparison(Rule.Threshold.Comparison.EQUAL_OR_GREATER_THAN)).build());
        requirements.put(13, sword);
        // Unlike the other item rules, this one sets no counts and marks the rule repeatable.
        requirements.put(41, Rule.newBuilder().setItem(
                Reward.newBuilder().setItemId(1)).setRepeatable(true).build());

        return requirements;
    }

    public static int getLevelRequirement(ButtonId button) {
        Unlock.Rule requirement = REQUIREMENTS.get(button.getNumber(), Rule.getDefaultInstance());

        // This reads the value of a threshold rule. Any other rule gives 0.
        return requirement.hasThreshold() ? (int) requirement.getThreshold().getValue() : 0;
    }

    public static boolean isUnlocked(ButtonId container, GameWorld context, Clock clock, Random random) {
        // The server-wide flag returns before any lookup, so no rule is evaluated.
        if (context.getServerState().isUnlockedAll()) return true;

        // An unmapped button is evaluated with the empty default rule.
        Rule button = REQUIREMENTS.get(container.getNumber(), Rule.getDefaultInstance());
        return RequirementEvaluator.evaluate(button, context, clock, random);
    }
}
