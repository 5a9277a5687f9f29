/*
 * Restricts only the INSTANCE_SICKNESS combat kind, allowing it from player level 10 onward; every
 * other kind passes.
 */
package app.ui;

import app.combat.CombatModel.CombatInfo.CombatKind;
import app.world.GameWorld;

public class InstanceSicknessRule{
    public static boolean isInstanceAllowed(CombatKind kind, GameWorld player) {
        if (kind != CombatKind.INSTANCE_SICKNESS) return true;

        return player.getPlayer().getLevel() >= 10;
    }
}
