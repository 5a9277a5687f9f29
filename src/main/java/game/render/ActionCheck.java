/*
 * Decides whether the given ActiveMount may act: its definition's condition is checked first, and
 * TaskRules.canStartTask only decides when that condition fails.
 */
package game.render;

import app.client.RequirementEvaluator;
import app.client.TaskRules;
import app.util.Clock;
import app.client.ServerInfo;
import app.world.GameWorld;
import app.data.QuestCatalog;
import app.entity.ActiveMount;

import java.util.Random;

public class ActionCheck {
	
	public static boolean canAct(GameWorld state,
								ActiveMount pet,
								Clock cache,
								Random random,
								ServerInfo level,
								QuestCatalog cells) {
		// Because of short-circuit ||, the task rules and their random draws run only when the
		// condition evaluates false.
		return RequirementEvaluator
					.evaluate(pet.getDefinition().getCondition(), state, cache, random)
				|| TaskRules.canStartTask(pet, state, cells, cache, random, level);
	}
}
