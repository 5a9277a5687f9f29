package app.client;

import app.combat.CombatModel.CombatInfo.CombatKind;
import app.entity.FlaggedEntry;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Reads the player's combat flags, kept by kind, and the flag bits of other creatures, where kind n
 * is bit n.
 */
public class BattleChecks {

    /**
     * Every kind, in the order that flag icons are shown.
     */
    public static final Array<CombatKind> targetKinds = Array.with(
            CombatKind.BATTLE,
            CombatKind.PVP_BATTLE,
            CombatKind.PROTECTION_ZONE,
            CombatKind.TRAINING,
            CombatKind.DUNGEON,
            CombatKind.GLOBAL_WAR,
            CombatKind.RAID_RAGE,
            CombatKind.INSTANCE_SICKNESS,
            CombatKind.GEAR_LOCK,
            CombatKind.MANA_SHIELD,
            CombatKind.INVISIBLE,
            CombatKind.BURNING,
            CombatKind.LURED,
            CombatKind.GOLDEN,
            CombatKind.CONQUEROR,
            CombatKind.BESTIARY,
            CombatKind.SUMMON_SYNERGY,
            CombatKind.INCREASE_ATTACK,
            CombatKind.DECREASE_ATTACK,
            CombatKind.INCREASE_ARMOR,
            CombatKind.INCREASE_STANDING_ARMOR,
            CombatKind.DECREASE_ARMOR,
            CombatKind.INCREASE_MAGIC,
            CombatKind.REDUCE_SPELL_POWER);

    public static boolean isInBattle(ObjectMap<CombatKind, FlaggedEntry> flags) {
        return flags.containsKey(CombatKind.BATTLE);
    }

    /**
     * The value of the flag of this kind, or 0 when the flag is not set.
     */
    public static int getValue(ObjectMap<CombatKind, FlaggedEntry> flags, CombatKind kind) {
        FlaggedEntry entry = flags.get(kind);
        return entry == null ? 0 : entry.getValue();
    }

    public static boolean hasCondition(long conditionFlags, CombatKind kind) {
        return (conditionFlags & (1L << kind.getNumber())) != 0;
    }
}
