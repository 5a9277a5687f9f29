/*
 * Computes the player's armor, attack and spell power from the world state. Each stat follows the
 * same path. It starts with the IdentityIntTable lookup for the player's heritage id plus the
 * bestiary effect value, and adds a rank-based bonus from each attacker whose definition has
 * attributes. The sum is scaled by a percentage multiplier based at 100 and adjusted by effect
 * values and boosts, then integer-divided by 100 and passed through the player's doom penalty.
 */
package app.battle;

import app.client.AttributeChecks;
import app.client.BattleChecks;
import app.client.BonusCalculator;
import app.client.PunishmentRules;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.entity.Attacker;
import app.entity.Entity;
import app.entity.Monster;
import app.proto.BoostProtocol.BoostType;
import app.world.GameWorld;
import com.badlogic.gdx.utils.ObjectFloatMap;

public class UnitStats {

    public static int getArmor(GameWorld gameWorld) {
        int total = IdentityIntTable.lookup(gameWorld.getPlayer().getHeritageId()) + getBestiaryBonus(gameWorld);
        for (Attacker monster : gameWorld.getAttackers().values()) {
            total += getArmorBonus(monster, gameWorld.getPlayer().getHeritageId());
        }
        // Armor adds both INCREASE_STANDING_ARMOR and INCREASE_ARMOR and subtracts DECREASE_ARMOR.
        // For example, total 40 with +20 armor and the golden effect gives 40*170/100 = 68.
        int baseMultiplier = 100
                + BattleChecks.getValue(gameWorld.getEffects(), CombatKind.INCREASE_STANDING_ARMOR)
                + BattleChecks.getValue(gameWorld.getEffects(), CombatKind.INCREASE_ARMOR)
                - BattleChecks.getValue(gameWorld.getEffects(), CombatKind.DECREASE_ARMOR)
                + getGoldenBonus(gameWorld);

        // Integer division truncates: total 33 at multiplier 110 gives 3630/100 = 36.
        return PunishmentRules.applyDoomPenalty(gameWorld.getPlayer().getPenalty(), total * baseMultiplier / 100);
    }

    public static int getAttack(GameWorld gameWorld) {
        int total = IdentityIntTable.lookup(gameWorld.getPlayer().getHeritageId()) + getBestiaryBonus(gameWorld);
        for (Attacker monster : gameWorld.getAttackers().values()) {
            total += getAttackBonus(monster, gameWorld.getPlayer().getHeritageId());
        }
        int multiplier = 100
                + BattleChecks.getValue(gameWorld.getEffects(), CombatKind.INCREASE_ATTACK)
                - BattleChecks.getValue(gameWorld.getEffects(), CombatKind.DECREASE_ATTACK)
                + getGoldenBonus(gameWorld);
        return PunishmentRules.applyDoomPenalty(gameWorld.getPlayer().getPenalty(), total * multiplier / 100);
    }

    private static int getBestiaryBonus(GameWorld gameWorld) {
        // Zero when no BESTIARY effect is active.
        return gameWorld.getEffects().containsKey(CombatKind.BESTIARY)
                ? gameWorld.getEffects().get(CombatKind.BESTIARY).getValue()
                : 0;
    }

    private static int getArmorBonus(Attacker monster, int heritageId) {
        // Attackers whose definitions have empty attributes add nothing, so no rank is read from
        // them.
        if (AttributeChecks.isEmptyAttributes(monster.getDefinition())) {
            return 0;
        }
        return BonusCalculator.armorBonus(monster, monster.getDefinition().getAttributes().getRank(), heritageId);
    }

    private static int getAttackBonus(Attacker monster, int heritageId) {
        if (AttributeChecks.isEmptyAttributes(monster.getDefinition())) {
            return 0;
        }
        return BonusCalculator.attackBonus(monster, monster.getDefinition().getAttributes().getRank(), heritageId);
    }

    private static int getSpellPowerBonus(Attacker monster, int heritageId) {
        if (AttributeChecks.isEmptyAttributes(monster.getDefinition())) {
            return 0;
        }
        return BonusCalculator.spellPowerBonus(monster, monster.getDefinition().getAttributes().getRank(), heritageId);
    }

    public static int getSpellPower(GameWorld gameWorld) {
        int total = IdentityIntTable.lookup(gameWorld.getPlayer().getHeritageId()) + getBestiaryBonus(gameWorld);
        for (Attacker attacker : gameWorld.getAttackers().values()) {
            total += getSpellPowerBonus(attacker, gameWorld.getPlayer().getHeritageId());
        }
        // Only spell power adds the summon synergy bonus, and it uses REDUCE_SPELL_POWER and
        // INCREASE_MAGIC rather than the attack effects.
        int multiplier = 100
                - BattleChecks.getValue(gameWorld.getEffects(), CombatKind.REDUCE_SPELL_POWER)
                + BattleChecks.getValue(gameWorld.getEffects(), CombatKind.INCREASE_MAGIC)
                + getGoldenBonus(gameWorld)
                + getSummonSynergyBonus(gameWorld);

        return PunishmentRules.applyDoomPenalty(gameWorld.getPlayer().getPenalty(), total * multiplier / 100);
    }

    private static int getGoldenBonus(GameWorld gameWorld) {
        ObjectFloatMap<BoostType> boosters = gameWorld.getBoosts().getTypeTimers();
        // Adds 50 with the GOLDEN effect and 10 while the 10 percent boost has a timer entry, so
        // each stat gains up to 60 points.
        return (gameWorld.getEffects().containsKey(CombatKind.GOLDEN) ? 50 : 0)
                + (boosters.containsKey(BoostType.ATTACK_ARMOR_SPELL_POWER_10_PERCENT) ? 10 : 0);
    }

    private static int getSummonSynergyBonus(GameWorld gameWorld) {
        // Without the effect, no entities are scanned.
        if (!gameWorld.getEffects().containsKey(CombatKind.SUMMON_SYNERGY)) {
            return 0;
        }
        // Counts Monster entities owned by the player's id and skips other entity types. Three
        // such monsters with an effect value of 4 add 12.
        long summonerId = gameWorld.getPlayerId();
        int monstersSummoned = 0;
        for (Entity entry : gameWorld.getEntities().values()) {
            if (entry instanceof Monster && ((Monster) entry).getOwnerId() == summonerId) {
                monstersSummoned++;
            }
        }
        return monstersSummoned * gameWorld.getEffects().get(CombatKind.SUMMON_SYNERGY).getValue();
    }
}
