/*
 * Builds scene2d Stacks that preview a mount, either alone or carrying an outfit, from mount
 * sprite regions. Each layer is a LayerTable that shows a single preview frame. The mount's addon
 * sprite is found by appending "_addon" to its sprite name. A Stack draws its children in the
 * order they are added, so the addon goes first and sits behind, outfit layers go in the middle,
 * and the mount body goes last and is drawn on top.
 */
package app.ui;

import app.assets.AssetCatalog;
import app.data.GameData;
import app.client.AnimationFrames;
import app.client.AnimationSelector;
import app.client.OutfitFactory;
import app.proto.PetData.MountTemplate;
import app.proto.Body;
import app.proto.AppearanceData.AppearanceSpec;
import game.hero.HeroProto;
import game.hero.HeroTemplate.Layers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.ui3.RegionImage;
import app.ui3.LayerTable;

public class CreatureImageBuilder {
    private final GameData.Sprites assets;
    private final float scale;
    private final OutfitRenderer renderer;

    public CreatureImageBuilder(GameData context, float scale, boolean correctPixels) {
        this.assets = context.sprites();
        this.scale = scale;

        this.renderer = new OutfitRenderer(context, scale, correctPixels);
    }

    /**
     * Reduces the region list to the one preview frame from AnimationFrames, so the image is
     * static. The value 64 is passed to LayerTable as it stands; buildMounted passes the same
     * value for its outfit tables.
     */
    private Table createLayer(Array<TextureRegion> regions, Layers.Layer layer, float scale) {
        Array<TextureRegion> frames = Array.with(AnimationFrames.getPreviewRegion(regions));
        RegionImage creatureImage = new RegionImage(frames);
        return new LayerTable(creatureImage, layer, 64, scale);
    }

    /**
     * Dresses the mount in the default outfit for the given class, not in a player's actual
     * appearance.
     */
    public Stack buildWithState(MountTemplate mount, HeroProto.Hero.HeroClass playerClass) {
        AppearanceSpec outfit = OutfitFactory.buildDefaultOutfit(playerClass);
        return buildMounted(mount, outfit);
    }

    public Stack buildStanding(MountTemplate mount) {
        AssetCatalog assetCatalog = assets.getMounts();
        Table actor = createLayer(assetCatalog.getRegions(mount.getSpriteName()), mount.getBodyLayer(), scale);
        Table addonActor = createLayer(assetCatalog.getRegions(mount.getSpriteName() + "_addon"), mount.getAddonLayer(), scale);

        Stack stack = new Stack();
        stack.add(addonActor);
        stack.add(actor);
        return stack;
    }

    public Stack buildMounted(MountTemplate mount, AppearanceSpec spec) {
        AssetCatalog assetCatalog = assets.getMounts();
        Table actor = createLayer(assetCatalog.getRegions(mount.getSpriteName()), mount.getBodyLayer(), scale);
        Table addonActor = createLayer(assetCatalog.getRegions(mount.getSpriteName() + "_addon"), mount.getAddonLayer(), scale);
        AnimationSelector.AnimationState state = AnimationSelector.AnimationState.STANDING_MOUNTED;
        // Outfit tables are rendered facing south in the standing-mounted animation state.
        Array<Table> outfitActors = renderer.getOutfitTables(spec, Body.BodyPart.Direction.SOUTH, state, 64);

        Stack stack = new Stack();
        stack.add(addonActor);

        // Outfit layers keep the order in which the renderer returns them, between the addon and
        // the body.
        for (Table actor1 : outfitActors) {
            stack.add(actor1);
        }

        stack.add(actor);
        return stack;
    }

}
