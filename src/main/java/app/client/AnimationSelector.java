/*
 * Maps an animation state to the matching sprite catalog or layer set for outfits, addons and
 * creatures. Each method uses the same switch: ATTACKING and STANDING_MOUNTED get their own
 * variant, while WALKING and STANDING share the default one. Walking therefore never selects a
 * distinct asset, and the default branch returns that same default variant.
 */
package app.client;

import app.assets.AssetCatalog;
import app.data.GameData.Sprites;
import game.hero.HeroTemplate.ColorLayers;
import game.hero.HeroTemplate.Drawable2;
import game.hero.HeroTemplate.Layers;
import app.data.ItemCatalog.AchievementDef;
import app.outfits.MountData.MonsterDef;
import app.data.GameDataProto.BodyDef;

public class AnimationSelector
{
    public enum AnimationState
    {
        STANDING,
        STANDING_MOUNTED,
        WALKING,
        ATTACKING
    }

    /**
     * Outfits draw from the idle, mounted-idle and attack catalogs of the given sprite group.
     */
    public static AssetCatalog getOutfitAssets(AnimationState state, Sprites assets) {
        return switch (state) {
            case ATTACKING: yield assets.getAttack();
            case STANDING_MOUNTED: yield assets.getMountedIdle();
            case WALKING, STANDING: yield assets.getIdle();
            default: yield assets.getIdle();
        };
    }

    /**
     * Addons draw from the moving family of catalogs, so even a standing addon uses the moving
     * catalog.
     */
    public static AssetCatalog getAddonAssets(AnimationState state, Sprites assets) {
        return switch (state) {
            case ATTACKING: yield assets.getAttackMoving();
            case STANDING_MOUNTED: yield assets.getMountedMoving();
            case WALKING, STANDING: yield assets.getMoving();
            default: yield assets.getMoving();
        };
    }

    /**
     * Creatures draw from attack-related catalogs in every state, including the standing one.
     */
    public static AssetCatalog getCreatureAssets(AnimationState state, Sprites assets) {
        return switch (state) {
            case ATTACKING: yield assets.getAttackStance();
            case STANDING_MOUNTED: yield assets.getMountedAttack();
            case WALKING, STANDING: yield assets.getStandingAttack();
            default: yield assets.getStandingAttack();
        };
    }

    public static Layers getOutfitLayers(AnimationState state, BodyDef data) {
        return switch (state) {
            case ATTACKING: yield data.getAttackLayers();
            case STANDING_MOUNTED: yield data.getMountedLayers();
            case WALKING, STANDING: yield data.getDefaultLayers();
            default: yield data.getDefaultLayers();
        };
    }

    /**
     * Returns the item's own drawable for the state, so each addon carries separate attacking,
     * mounted and default artwork.
     */
    public static Drawable2 getAddonLayers(AnimationState state, AchievementDef item) {
        return switch (state) {
            case ATTACKING: yield item.getAttackingItem();
            case STANDING_MOUNTED: yield item.getMountedItem();
            case WALKING, STANDING: yield item.getDefaultItem();
            default: yield item.getDefaultItem();
        };
    }

    public static ColorLayers getCreatureLayers(AnimationState state, MonsterDef monster) {
        return switch (state) {
            case ATTACKING: yield monster.getAttackColors();
            case STANDING_MOUNTED: yield monster.getMountedColors();
            case WALKING, STANDING: yield monster.getDefaultColors();
            default: yield monster.getDefaultColors();
        };
    }
}
