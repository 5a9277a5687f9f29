package app.client;

import app.data.ItemDefs.ItemRecord;
import app.proto.ItemProto.ItemAttributes;

/**
 * What one worn item adds to its wearer's armor (primary), attack (secondary) and magic
 * (tertiary): the definition's value, scaled by the item's rarity at its level. The wearer's level
 * bounds the scaling of legendary items, as in {@link RarityMath#getEffectiveTier}.
 */
public class AttributeRules {

    public static int primaryValue(ItemRecord item, ItemAttributes.Stats stats, int wearerLevel) {
        return RarityMath.scaleByRarity(item.getDefinition().getStats().getArmor(), item.getRarity(),
                stats.getLevel(), wearerLevel);
    }

    public static int secondaryValue(ItemRecord item, ItemAttributes.Stats stats, int wearerLevel) {
        return RarityMath.scaleByRarity(item.getDefinition().getStats().getAttack(), item.getRarity(),
                stats.getLevel(), wearerLevel);
    }

    public static int tertiaryValue(ItemRecord item, ItemAttributes.Stats stats, int wearerLevel) {
        return RarityMath.scaleByRarity(item.getDefinition().getStats().getMagic(), item.getRarity(),
                stats.getLevel(), wearerLevel);
    }
}
