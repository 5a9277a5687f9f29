/*
 * Holds the three cosmetic choices as one mutable record. Each setter stores its value and returns
 * the same object, so choices chain in one expression, and each getter returns the last value set;
 * no value is checked.
 */
package j4;

import app.proto.AppearanceData.LightSpec.WorldRegion;
import app.proto.AppearanceData.PetColorTable.PetColor;

/**
 * The player's name colour, light colour and aura chosen in the cosmetics panel.
 */
public class CosmeticSelection {
    // nothing chosen yet
    private PetColor nameColor = PetColor.UNKNOWN;
    /**
     * Starts at UNKNOWN_TYPE, the light's counterpart of the name colour's UNKNOWN.
     */
    private WorldRegion lightColor = WorldRegion.UNKNOWN_TYPE;
    /**
     * Java starts this at 0 until setAuraId is called.
     */
    private int auraId;

    public PetColor getNameColor() {
        return nameColor;
    }

    public CosmeticSelection setNameColor(PetColor nameColor) {
        this.nameColor = nameColor;
        return this;
    }

    public WorldRegion getLightColor() {
        return lightColor;
    }

    public CosmeticSelection setLightColor(WorldRegion lightColor) {
        this.lightColor = lightColor;
        return this;
    }

    public int getAuraId() {
        return auraId;
    }

    public CosmeticSelection setAuraId(int auraId) {
        this.auraId = auraId;
        return this;
    }
}
