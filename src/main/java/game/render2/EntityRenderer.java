/*
 * Builds draw calls for players riding a mount. selectTarget keeps only PlayerProfile entities
 * with index -1 and a non-zero mount id. For each one, collectParts appends a back addon sprite,
 * the rider's layers and a front addon sprite, ordered by facing. The mount's addon requirements
 * decide whether the addon sprites use their transformed variants. Rider layers come from the
 * mount's colour layers when the appearance's creature flag is set, and otherwise from body and
 * addon outfit layers. collectLayers adds nothing.
 */
package game.render2;

import app.entity.Entity;
import app.entity.PlayerProfile;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.assets.AssetCatalog;
import app.util.Clock;
import app.data.ItemCatalog.AchievementDef;
import app.proto.PetData.MountTemplate;
import app.proto.Body;
import app.client.RequirementEvaluator;
import app.proto.AppearanceData.AppearanceSpec;
import game.hero.HeroTemplate.ColorLayers;
import game.hero.HeroTemplate.Layers;
import game.render.DrawCall;
import game.render.LayerBuilder;
import game.render.RenderContextBuilder;
import game.render.VisibilityCheck;
import app.data.AddonData;
import app.requirement.Requirements.Requirement;

import java.util.List;
import java.util.Random;

public class EntityRenderer extends SortedEntityRenderer<PlayerProfile> {

    /**
     * Reused key buffer for atlas lookups. Each loader clears it first and reads it with
     * toString() before returning, so one call's key never leaks into the next.
     */
    private final com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
    /**
     * Rider layers are made through this renderer's newLayerPart, the same factory used for the
     * addon parts built here.
     */
    private final LayerBuilder batchRenderer = new LayerBuilder(this::newLayerPart);
    private final LayerBuilder.SourceResolver textureSource = AchievementDef::getMounted;
    /**
     * The Clock and Random below are passed to RequirementEvaluator.allMet when a mount's addon
     * requirements are checked.
     */
    private final Clock randomSource = new Clock();
    private final Random random = new Random();

    public EntityRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    private void addBodyLayers(PlayerProfile actor, MountTemplate mount, Array<DrawCall> out) {
        AppearanceSpec.OutfitLayoutData compose = actor.getAppearance().getOutfit();
        Body.BodyPart.Direction direction = actor.getFacing();
        AddonData addonData = context.getSettings().definitions().getAddons();
        AssetCatalog sprites = context.getSettings().sprites().getBodiesMounted();
        AssetCatalog addonSprites = context.getSettings().sprites().getAddonsMounted();
        // Body layer definitions come from the fixed bodies entry 1, not from a per-player lookup.
        Layers layers = context.getSettings().definitions().getBodies().get(1).getLayers();
        int depth = mount.getDepth();
        boolean visible = VisibilityCheck.isVisible(actor, context.getGame());
        batchRenderer.addCharacterLayers(out, compose, direction, addonData,
                sprites, addonSprites, layers, textureSource, 0, depth, visible);
    }

    /**
     * The front addon key is the addon id, then "_transformed" when reverse is true, then
     * "_addon". For example, id 12 with reverse true gives "12_transformed_addon". The lookup
     * result is copied into a new Array.
     */
    private Array<TextureRegion> loadAddonRegions(int addonId, boolean reverse,
                                                  AssetCatalog addonSprites) {
        builder.clear();
        builder.append(addonId);
        if (reverse) {
            builder.append("_transformed");
        }
        builder.append("_addon");
        return new Array<>(addonSprites.lookup(builder.toString()));
    }

    private void addFrontAddon(MountTemplate mount, boolean reverse, Array<DrawCall> out) {
        AssetCatalog addonSprites = context.getSettings().sprites().getMounts();
        Array<TextureRegion> regions = loadAddonRegions(mount.getAddonId(), reverse, addonSprites);
        DrawCall part = newLayerPart()
                .setRegions(regions)
                .setRotation(reverse ? mount.getTransformedFrontRotation() : mount.getFrontRotation())
                .setDepth(mount.getDepth());
        out.add(part);
    }

    /**
     * The back addon key is the front key without the "_addon" suffix, for example
     * "12_transformed" or "12".
     */
    private Array<TextureRegion> loadRegions(int addonId, boolean reverse,
                                             AssetCatalog addonSprites) {
        builder.clear();
        builder.append(addonId);
        if (reverse) {
            builder.append("_transformed");
        }
        return new Array<>(addonSprites.lookup(builder.toString()));
    }

    private void addBackAddon(MountTemplate mount, boolean reverse, Array<DrawCall> out) {
        AssetCatalog addonSprites = context.getSettings().sprites().getMounts();
        Array<TextureRegion> regions = loadRegions(mount.getAddonId(), reverse, addonSprites);
        DrawCall part = newLayerPart()
                .setRegions(regions)
                .setRotation(reverse ? mount.getTransformedBackRotation() : mount.getBackRotation())
                .setDepth(mount.getDepth());
        out.add(part);
    }

    private void addWeaponLayers(PlayerProfile actor, MountTemplate mount, Array<DrawCall> out) {
        AssetCatalog spriteSource = context.getSettings().sprites().getOutfitsMounted();
        AppearanceSpec.ColorPart colorPart = actor.getAppearance().getColorPart();
        // The mount id indexes the mounts list here, the same lookup collectParts uses to get the
        // MountTemplate.
        int colorIndex = actor.getMountId();
        ColorLayers colorLayer = context.getSettings().definitions().getMounts().get(colorIndex).getColorLayers();
        boolean isVisible = VisibilityCheck.isVisible(actor, context.getGame());
        batchRenderer.addColorLayers(out, colorPart,
                spriteSource, colorLayer,
                0, mount.getDepth(), isVisible);
    }

    private void addLayers(PlayerProfile actor, MountTemplate mount, Array<DrawCall> out) {
        if (actor.getAppearance().getCreature()) {
            addWeaponLayers(actor, mount, out);
        } else {
            addBodyLayers(actor, mount, out);
        }
    }

    @Override
    protected void collectLayers(PlayerProfile actor, Array<DrawCall> out) {
    }

    @Override
    protected PlayerProfile selectTarget(Entity entity) {
        if (entity.getIndex() != -1) {
            return null;
        }
        if (!(entity instanceof PlayerProfile)) {
            return null;
        }
        PlayerProfile user = (PlayerProfile) entity;
        return user.getMountId() == 0 ? null : user;
    }

    @Override
    protected void collectParts(PlayerProfile actor, Array<DrawCall> out) {
        int mountId = actor.getMountId();
        MountTemplate mount = context.getSettings().definitions().getMounts().get(mountId);

        List<Requirement> requirements = mount.getAddonRequirementsList();
        // An empty requirement list counts as not met, so such mounts always use the plain addon
        // sprites. allMet runs only when at least one requirement exists.
        boolean allRequirementsMet = !requirements.isEmpty();
        if (allRequirementsMet) {
            allRequirementsMet = RequirementEvaluator.allMet(requirements, context.getGame(), randomSource, random);
        }

        // Facing south, the front addon is drawn first and the back addon last
        switch (actor.getFacing()) {
            case SOUTH:
                addFrontAddon(mount, allRequirementsMet, out);
                addLayers(actor, mount, out);
                addBackAddon(mount, allRequirementsMet, out);
                break;
            // Every facing other than SOUTH reverses the order: back addon, then rider, then front
            // addon.
            default:
                addBackAddon(mount, allRequirementsMet, out);
                addLayers(actor, mount, out);
                addFrontAddon(mount, allRequirementsMet, out);
                break;
        }
    }
}
