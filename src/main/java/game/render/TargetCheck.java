package game.render;

import app.world.GameWorld;
import app.entity.Pet;
import app.state.CooldownTimer;

/** Decides whether an entity can be targeted. */

public class TargetCheck {
	
	/**
	 * Inactive targets never qualify. Otherwise any one of these is enough: the show-all option,
	 * ownership by the player, or being the attack timer's target or friendly target.
	 */
	public static boolean isTargetable(Pet target, GameWorld state) {
		if (!target.isActive()) return false;
		CooldownTimer attack = state.getTargetTimer();
		boolean visible = state.getConfig().isDrawPetsHealthBars();
		boolean friendly = target.getOwnerId() == state.getPlayerId();
		boolean attacking =
			attack.getTargetId() == target.getId() ||
			attack.getFriendlyTargetId() == target.getId();
		return visible ||
		friendly || attacking;
	}
}
