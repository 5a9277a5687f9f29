package app.client;

import game.hero.StarterPackProto.Offer.PackEntry;

/**
 * Reads a starter pack offer's entry: the pack it offers and the premium days it gives.
 */
public class StarterPackUtil {

    /**
     * @return the pack's id in data/starter_packs.data
     */
    public static int getEffect(PackEntry entry) {
        return entry.getPackId();
    }

    /**
     * @return the days of premium the pack gives
     */
    public static int getEffectEntry(PackEntry entry) {
        return entry.getPremiumDays();
    }
}
