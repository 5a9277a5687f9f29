/*
 * Picks the text color for an item tier: four tiers have their own Colors2 color, and every other
 * tier value falls back to white.
 */
package app.client;

import com.badlogic.gdx.graphics.Color;

import app.proto.ItemProto.ItemAttributes.ItemTier;
import app.util.Colors2;

public class RarityColors {
    public static Color colorForRarity(ItemTier rarity) {
        return switch (rarity) {
            case UNCOMMON -> Colors2.UNCOMMON;
            case RARE -> Colors2.RARE;
            case LEGENDARY -> Colors2.LEGENDARY;
            case RELIC -> Colors2.RELIC;
            default -> Color.WHITE;
        };
    }
}
