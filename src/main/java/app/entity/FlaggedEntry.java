package app.entity;

import app.combat.CombatModel.CombatInfo;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.util.Clock;

import java.util.concurrent.TimeUnit;

/**
 * A combat flag on the player, with the effects that hold it up. A timed effect runs out at its
 * expiry; an untimed one holds until the server takes it away.
 */
public class FlaggedEntry {

    private final CombatInfo combatInfo;
    private final Clock clock;

    public FlaggedEntry(CombatInfo combatInfo, Clock clock) {
        this.combatInfo = combatInfo;
        this.clock = clock;
    }

    public CombatInfo getCombatInfo() {
        return combatInfo;
    }

    public CombatKind getKind() {
        return combatInfo.getKind();
    }

    /**
     * The flag's icon, numbered as its kind.
     */
    public int getIconId() {
        return combatInfo.getKind().getNumber();
    }

    /**
     * The sum of the values of the effects that have not run out.
     */
    public int getValue() {
        long now = getCurrentSeconds();
        int value = 0;
        for (CombatInfo.Effect effect : combatInfo.getEffectsList()) {
            if (!effect.getTimed() || secondsLeft(effect, now) > 0) {
                value += effect.getValue();
            }
        }
        return value;
    }

    public long getCurrentSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(clock.now());
    }

    /**
     * Seconds until the last timed effect runs out, 0 when none is left.
     */
    public int getRemainingSeconds() {
        long now = getCurrentSeconds();
        long remaining = 0;
        for (CombatInfo.Effect effect : combatInfo.getEffectsList()) {
            if (effect.getTimed()) {
                remaining = Math.max(remaining, secondsLeft(effect, now));
            }
        }
        return (int) remaining;
    }

    /**
     * Whether every effect was timed and all have run out, so the flag is gone.
     */
    public boolean shouldReset() {
        long now = getCurrentSeconds();
        for (CombatInfo.Effect effect : combatInfo.getEffectsList()) {
            if (!effect.getTimed() || secondsLeft(effect, now) > 0) {
                return false;
            }
        }
        return true;
    }

    private static long secondsLeft(CombatInfo.Effect effect, long now) {
        return TimeUnit.MILLISECONDS.toSeconds(effect.getExpiresAtMillis()) - now;
    }
}
