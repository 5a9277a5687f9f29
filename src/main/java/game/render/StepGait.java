/*
 * Chooses a walking frame, returned as a Foot ordinal, for an entity. The player cycles frames on
 * a timer while any of its steps is incomplete. Other entities take the phase of their shortest
 * pending step, and they keep the given frame when they have none.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.world.GameWorld;
import app.entity.Entity;
import game.movement.Foot;
import game.movement.Step;
import game.movement.Step.StepList;
import game.movement.StepStats;

public class StepGait {
	
	private static final Array<Foot> footSequence = Array.with(
			Foot.LEFT_FOOT, Foot.STANDING, Foot.RIGHT_FOOT, Foot.STANDING
	);
	
	private static Step nearest(StepList list) {
		Step best = null;
		if (list == null) return null;
		for (Step step : list) {
			// The shortest length wins; the result is null for a null or empty list.
			if (best == null || step.getLength() < best.getLength()) {
				best = step;
			}
		}
		return best;
	}
	
	public static int pickFrame(Entity entity, int frame, GameWorld state) {
		if (entity == state.getPlayer()) return alternateFrame(frame, state);
		Step step = nearest(state.getStepLists().get(entity.getId()));
		return step != null ? phaseOf(step).ordinal() : frame;
	}
	
	private static Foot phaseOf(Step step) {
		float length = step.getLength();
		float part = length / footSequence.size;
		// For example, length 32 and remaining 20 give quarters of 8 and a ratio of 12/8 = 1.5, so
		// index 1, STANDING; Math.min keeps ratios of 4 or more on the last entry.
		float ratio = (step.getLength() - step.getRemaining()) / part;
		return footSequence.get(Math.min(MathUtils.floor(ratio), footSequence.size - 1));
	}
	
	private static int alternateFrame(int frame, GameWorld state) {
		Entity player = state.getPlayer();
		StepList steps = state.getStepLists().get(player.getId());
		if (!StepStats.hasIncompleteStep(steps)) return frame;
		float ratio = StepStats.maxStrideRatio(steps);
		float speed = 32f / player.getSpeed();
		// Frames switch faster when the stride ratio reaches half of 32 divided by the player's
		// speed; for example, time 1.05 with interval 0.2 gives phase 5, which is entry 1.
		float interval = ratio / speed < 0.5f ? 0.2f : 0.1f;
		int phase = (int) (state.getTime() / interval);
		return footSequence.get(phase % footSequence.size).ordinal();
	}
}
