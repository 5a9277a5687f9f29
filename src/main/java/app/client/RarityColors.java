package app.client;

import com.badlogic.gdx.graphics.Color;

import app.catalog.ItemCatalog.Quality.ItemTier;
import app.core.Colors2;

public class RarityColors {
    public static Color colorForRarity(ItemTier rarity) {
        // Any other tier falls back to white.
        return switch (rarity) {
            case UNCOMMON -> Colors2.uncommon;
            case RARE -> Colors2.rare;
            case LEGENDARY -> Colors2.legendary;
            case RELIC -> Colors2.relic;
            default -> Color.WHITE;
        };
    }
}
