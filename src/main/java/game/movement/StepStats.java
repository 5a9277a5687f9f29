/*
 * Aggregates over a StepList: per-axis progress sums over passive steps only or over all steps,
 * the larger per-axis stride-to-length ratio of incomplete steps, and checks for unfinished steps.
 * The methods that check for null return zero or false for a null list.
 */
package game.movement;

import app.proto.Body.BodyPart.Direction;

public class StepStats {

    public static float totalHorizontalDistance(Step.StepList list) {
        float total = 0;
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size; i++) {
            Step step = list.get(i);
            // Only passive steps count here, unlike sumHorizontalProgress.
            if (step.isPassive()) {
                total += step.getHorizontalProgress();
            }
        }
        return total;
    }

    public static float totalVerticalDistance(Step.StepList list) {
        float total = 0f;
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size; i++) {
            Step step = list.get(i);
            if (step.isPassive()) {
                total += step.getVerticalProgress();
            }
        }
        return total;
    }

    public static float sumHorizontalProgress(Step.StepList list) {
        float total = 0f;
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size; i++) {
            Step step = list.get(i);
            total += step.getHorizontalProgress();
        }
        return total;
    }

    public static float sumVerticalProgress(Step.StepList list) {
        float total = 0f;
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size; i++) {
            Step step = list.get(i);
            total += step.getVerticalProgress();
        }
        return total;
    }

    public static float maxStrideRatio(Step.StepList list) {
        float sumHorizontalStride = 0f;
        float sumHorizontalDistance = 0f;
        float sumVerticalStride = 0f;
        float sumVerticalDistance = 0f;
        // Completed steps are skipped, and any non-horizontal direction, UNKNOWN included, counts
        // toward the vertical sums.
        for (Step step : list) {
            if (step.isComplete()) {
                continue;
            }
            if (Directions.isHorizontal(step.getDirection())) {
                sumHorizontalStride += step.getStride();
                sumHorizontalDistance += step.getLength();
            } else {
                sumVerticalStride += step.getStride();
                sumVerticalDistance += step.getLength();
            }
        }
        float horizontalStrideRatio = 0f;
        float verticalStrideRatio = 0f;
        // An axis with no remaining length keeps ratio 0. Example: two open EAST steps with stride
        // 8 and length 2 give 16/4 = 4, and one NORTH step with stride 4 and length 4 gives 1, so
        // 4 is returned.
        if (sumHorizontalDistance != 0f) {
            horizontalStrideRatio = sumHorizontalStride / sumHorizontalDistance;
        }
        if (sumVerticalDistance != 0f) {
            verticalStrideRatio = sumVerticalStride / sumVerticalDistance;
        }
        return Math.max(horizontalStrideRatio, verticalStrideRatio);
    }

    public static boolean hasStepInAxis(Step.StepList list, Direction direction) {
        if (list == null) {
            return false;
        }
        boolean horizontal = Directions.isHorizontal(direction);
        for (Step step : list) {
            // Axes are compared through isHorizontal, so NORTH and SOUTH match each other and
            // UNKNOWN matches the vertical axis.
            if (Directions.isHorizontal(step.getDirection()) == horizontal
                    && !step.isComplete()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasIncompleteStep(Step.StepList list) {
        if (list == null) {
            return false;
        }
        for (Step step : list) {
            // Returns on the first unfinished step; an empty list gives false.
            if (!step.isComplete()) {
                return true;
            }
        }
        return false;
    }
}
