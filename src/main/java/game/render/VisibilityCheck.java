/*
 * Shows a player only when the show-players option is on and its combat info has no INVISIBLE
 * condition.
 */
package game.render;

import app.client.BattleChecks;
import app.world.GameWorld;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.entity.PlayerProfile;

public class VisibilityCheck {
	
	public static boolean isVisible(PlayerProfile profile,
									GameWorld state) {
		return state.getConfig().isShowPlayers() && !BattleChecks
				.hasCondition(profile.getCombatInfo(), CombatKind.INVISIBLE);
	}
}
