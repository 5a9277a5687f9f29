package app.client;

import app.entity.Attacker;
import app.proto.ItemProto.ItemAttributes;

/**
 * What one worn item adds to its wearer's armor, attack and spell power: the definition's value
 * plus the upgrades that count at the wearer's level, scaled by the item's rarity at its rank.
 */
public class BonusCalculator {

    public static int armorBonus(Attacker item, int rank, int wearerLevel) {
        ItemAttributes.Upgrades upgrades = item.getStack().getAttributes().getUpgrades();
        int value = item.getDefinition().getDefinition().getStats().getArmor()
                + Levels.armorBonus(upgrades, wearerLevel);
        return RarityMath.scaleByRarity(value, item.getDefinition().getRarity(), rank, wearerLevel);
    }

    public static int attackBonus(Attacker item, int rank, int wearerLevel) {
        ItemAttributes.Upgrades upgrades = item.getStack().getAttributes().getUpgrades();
        int value = item.getDefinition().getDefinition().getStats().getAttack()
                + Levels.attackBonus(upgrades, wearerLevel);
        return RarityMath.scaleByRarity(value, item.getDefinition().getRarity(), rank, wearerLevel);
    }

    public static int spellPowerBonus(Attacker item, int rank, int wearerLevel) {
        ItemAttributes.Upgrades upgrades = item.getStack().getAttributes().getUpgrades();
        int value = item.getDefinition().getDefinition().getStats().getMagic()
                + Levels.magicBonus(upgrades, wearerLevel);
        return RarityMath.scaleByRarity(value, item.getDefinition().getRarity(), rank, wearerLevel);
    }
}
