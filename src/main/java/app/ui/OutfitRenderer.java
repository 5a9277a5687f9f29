/*
 * Turns an appearance spec into a list of scene2d layer tables and a Stack that holds them. A
 * creature appearance becomes four tables: the plain, primary, secondary and skin frames of the
 * creature look type. Any other appearance becomes addon tables around one body table for body
 * definition 1, with blocked addons first, the body next and allowed addons last. Each image is a
 * RegionImage animated from frames chosen by direction and animation state. It is wrapped in a
 * LayerTable with a layer from AnimationSelector, the shared base z and the renderer's scale, and
 * is optionally preceded by a shadow copy offset by -0.1.
 */
package app.ui;

import app.data.AddonData;
import app.assets.AssetCatalog;
import app.client.AnimationFrames;
import app.client.AnimationSelector;
import app.client.AnimationSelector.AnimationState;
import app.client.AddonUtil;
import app.client.ColorPalette;
import game.render.ShapeBuilder;
import app.data.GameData.Sprites;
import app.data.GameData.Definitions;
import app.data.GameData;
import app.data.ItemCatalog.AchievementDef;
import app.outfits.MountData.MonsterDef;
import app.data.GameDataProto.BodyDef;
import app.proto.AppearanceData.AppearanceSpec;
import app.proto.AppearanceData.AppearanceSpec.ColorPart;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;
import app.proto.Body.BodyPart.Direction;
import app.ui3.LayerTable;
import app.ui3.RegionImage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

public class OutfitRenderer {

    /**
     * Definition registry used to look up creature outfits, bodies and addon data.
     */
    private final Definitions assetCache;
    /**
     * Sprite registry from which AnimationSelector picks the asset catalogs for addons, bodies and
     * creatures.
     */
    private final Sprites outfitRegistry;
    /**
     * Passed to every LayerTable this renderer creates.
     */
    private final float scale;
    /**
     * When true, each layer table is preceded in the output by a copy offset by -0.1, which
     * doubles the number of entries in the output lists.
     */
    private final boolean showShadow;

    public OutfitRenderer(
            final GameData context,
            final boolean showShadow
    ) {
        this(context, 1, showShadow);
    }

    public OutfitRenderer(
            final GameData context,
            final float scale,
            final boolean showShadow
    ) {
        assetCache = context.getDataRegistry();
        outfitRegistry = context.getAssetRegistry();
        this.scale = scale;
        this.showShadow = showShadow;
    }

    private RegionImage createBaseLayer(
            final OutfitSlot slot,
            final boolean inhibited,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        // ShapeBuilder supplies the untinted frames for the slot given the inhibited flag. An
        // empty result returns null, which addLayerTables treats as no layer for this part.
        final var baseFrames =
                new ShapeBuilder()
                        .getBaseFrames(slot, inhibited, files);

        if (baseFrames.isEmpty()) {
            return null;
        }

        return createImageLayer(
                baseFrames,
                Color.WHITE,
                appearance,
                animationState
        );
    }

    private RegionImage createTintedLayer(
            final OutfitSlot slot,
            final boolean inhibited,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        // Works like the base layer, except its frames are tinted with the palette color at the
        // slot's color index.
        final var tintedFrames =
                new ShapeBuilder()
                        .getTintedFrames(slot, inhibited, files);

        if (tintedFrames.isEmpty()) {
            return null;
        }

        return createImageLayer(
                tintedFrames,
                ColorPalette.getColor(slot.getColorIndex()),
                appearance,
                animationState
        );
    }

    private Array<TextureRegion> prepareFrames(
            final Array<TextureRegion> frames,
            final Direction appearance,
            final AnimationState animationState
    ) {
        // States other than ATTACKING and WALKING take getStandingFrames. Of the two remaining
        // states, WALKING uses getDirectionalFrames and ATTACKING uses getWalkFrames.
        if (!isAttackOrWalk(animationState)) {
            return AnimationFrames.getStandingFrames(frames, appearance);
        }

        if (animationState != AnimationState.ATTACKING) {
            return AnimationFrames.getDirectionalFrames(
                    frames,
                    appearance
            );
        }

        return AnimationFrames.getWalkFrames(frames, appearance);
    }

    private RegionImage createMountLayer(
            final OutfitLayoutData outfit,
            final AssetCatalog files,
            final Direction direction,
            final AnimationState animationState
    ) {
        // The frame key is always outfit id 1 with no suffix, that is "1", so the outfit
        // contributes only its body color tint.
        return createFrameLayer(
                1,
                ColorPalette.getColor(outfit.getBodyColor()),
                "",
                files,
                direction,
                animationState
        );
    }

    private void addLayers(
            final Array<AchievementDef> items,
            final Array<OutfitSlot> slots,
            final AnimationState animationState,
            final Direction appearance,
            final int baseZ,
            final Array<Table> tables
    ) {
        // The set of ids is built from every item in this batch before any layer is made, so
        // whether one item is inhibited depends on the other items passed with it.
        final var equipped =
                AddonUtil.collectAddonIds(items);

        // items and slots are parallel arrays in which slot i styles item i, so slots must hold at
        // least items.size entries or get throws.
        for (var i = 0; i < items.size; ++i) {
            addLayerTables(
                    slots.get(i),
                    items.get(i),
                    equipped,
                    animationState,
                    appearance,
                    baseZ,
                    tables
            );
        }
    }

    private void addLayerTables(
            final OutfitSlot slot,
            final AchievementDef item,
            final IntSet equipped,
            final AnimationState animationState,
            final Direction appearance,
            final int baseZ,
            final Array<Table> tables
    ) {
        // Both the asset catalog and the layer set depend on the animation state: the catalog
        // comes from the sprite registry and the layers from the item.
        final var files = AnimationSelector.getAddonAssets(animationState, outfitRegistry);
        // An item is inhibited when its layer number is among the ids collected from the batch.
        // Inhibited items use the back tint and back layers of their palette; the others use the
        // front ones.
        final var inhibited =
                equipped.contains(item.getLayer().getNumber());
        final var palette =
                AnimationSelector.getAddonLayers(animationState, item);

        // The tinted table is added before the base table, and each shadow copy right before its
        // table. This gives up to four tables per item, in the order shadow tint, tint, shadow
        // base, base.
        final var primary = createTintedLayer(
                slot,
                inhibited,
                files,
                appearance,
                animationState
        );

        if (primary != null) {
            final var layer =
                    inhibited
                            ? palette.getBackTintLayer()
                            : palette.getFrontTintLayer();

            final var table =
                    new LayerTable(
                            primary,
                            layer,
                            baseZ,
                            scale
                    );

            if (showShadow) {
                tables.add(table.copyWithOffset(-.1f));
            }

            tables.add(table);
        }

        final var secondary = createBaseLayer(
                slot,
                inhibited,
                files,
                appearance,
                animationState
        );

        if (secondary != null) {
            final var layer =
                    inhibited
                            ? palette.getBackLayer()
                            : palette.getFrontLayer();

            final var table =
                    new LayerTable(
                            secondary,
                            layer,
                            baseZ,
                            scale
                    );

            if (showShadow) {
                tables.add(table.copyWithOffset(-.1f));
            }

            tables.add(table);
        }
    }

    private void addMountTable(
            final BodyDef equipment,
            final OutfitLayoutData appearance,
            final AnimationState animationState,
            final Direction direction,
            final int baseZ,
            final Array<Table> tables
    ) {
        // Unlike addon layers, the body table is always produced, because createFrameLayer never
        // returns null. It takes the main layer of the body definition's layers for the current
        // state.
        final var provider =
                AnimationSelector.getOutfitLayers(
                        animationState,
                        equipment
                );

        final var image =
                createMountLayer(
                        appearance,
                        AnimationSelector.getOutfitAssets(
                                animationState,
                                outfitRegistry
                        ),
                        direction,
                        animationState
                );

        final var table =
                new LayerTable(
                        image,
                        provider.getMainLayer(),
                        baseZ,
                        scale
                );

        // addAll with the shadow copy first keeps the same shadow-then-main order used for addon
        // tables.
        if (!showShadow) {
            tables.addAll(table);
            return;
        }

        tables.addAll(
                table.copyWithOffset(-.1f),
                table
        );
    }

    private Array<Table> buildLayers(
            final BodyDef equipment,
            final OutfitLayoutData appearance,
            final AnimationState animationState,
            final Direction direction,
            final AddonData aoe,
            final int baseZ
    ) {
        // The returned list runs blocked addons, then the body, then allowed addons. Stack adds
        // them in this order, and a scene2d Stack draws later children over earlier ones.
        final var tables = new Array<Table>();
        final var allowed = new Array<AchievementDef>();
        final var slots = new Array<OutfitSlot>();

        // The two empty arrays serve as output parameters. filterBlockedAddons fills them for the
        // first addLayers pass, and the same arrays go to filterAllowedAddons for the second pass.
        AddonUtil.filterBlockedAddons(
                appearance,
                direction,
                aoe,
                allowed,
                slots
        );

        addLayers(
                allowed,
                slots,
                animationState,
                direction,
                baseZ,
                tables
        );

        addMountTable(
                equipment,
                appearance,
                animationState,
                direction,
                baseZ,
                tables
        );

        AddonUtil.filterAllowedAddons(
                appearance,
                direction,
                aoe,
                allowed,
                slots
        );

        addLayers(
                allowed,
                slots,
                animationState,
                direction,
                baseZ,
                tables
        );

        return tables;
    }

    private RegionImage createFrameLayer(
            final int outfitId,
            final Color color,
            final String folder,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        // The catalog key joins the id and the suffix, so outfit 130 with "_primary" looks up
        // "130_primary".
        final var frames = files.getRegions(outfitId + folder);
        return createImageLayer(frames, color, appearance, animationState);
    }

    private RegionImage createImageLayer(
            final Array<TextureRegion> frames,
            final Color color,
            final Direction appearance,
            final AnimationState animationState
    ) {
        final var imageFrames =
                prepareFrames(
                        frames,
                        appearance,
                        animationState
                );

        // Attack animations step every 0.07 seconds and all other states every 0.2 seconds, so
        // each attack frame is shown for about a third as long.
        final var frameDuration =
                animationState == AnimationState.ATTACKING
                        ? .07f
                        : .2f;

        final var image =
                new RegionImage(imageFrames, frameDuration);

        // The color tints the whole image, and Color.WHITE leaves the frames unchanged.
        image.setColor(color);
        return image;
    }

    private RegionImage createPartLayer(
            final ColorPart part,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        // Uses the plain look-type frames, whose key has no suffix, without a tint.
        return createFrameLayer(
                part.getLookType(),
                Color.WHITE,
                "",
                files,
                appearance,
                animationState
        );
    }

    private Array<Table> buildPartTables(
            final MonsterDef creature,
            final ColorPart part,
            final Direction appearance,
            final AnimationState animationState,
            final int baseZ
    ) {
        // The creature assets and layers both depend only on the animation state and creature, so
        // all four tables share one catalog and one layer set.
        final var assets =
                AnimationSelector.getCreatureAssets(
                        animationState,
                        outfitRegistry
                );

        final var colorLayers =
                AnimationSelector.getCreatureLayers(
                        animationState,
                        creature
                );

        final var first =
                createPartLayer(
                        part,
                        assets,
                        appearance,
                        animationState
                );

        final var firstTable =
                new LayerTable(
                        first,
                        colorLayers.getBaseLayer(),
                        baseZ,
                        scale
                );

        final var second =
                createPrimaryLayer(
                        part,
                        assets,
                        appearance,
                        animationState
                );

        final var secondTable =
                new LayerTable(
                        second,
                        colorLayers.getPrimaryLayer(),
                        baseZ,
                        scale
                );

        final var third =
                createSecondaryLayer(
                        part,
                        assets,
                        appearance,
                        animationState
                );

        final var thirdTable =
                new LayerTable(
                        third,
                        colorLayers.getSecondaryLayer(),
                        baseZ,
                        scale
                );

        final var fourth =
                createSkinLayer(
                        part,
                        assets,
                        appearance,
                        animationState
                );

        final var fourthTable =
                new LayerTable(
                        fourth,
                        colorLayers.getSkinLayer(),
                        baseZ,
                        scale
                );

        // Without shadows four tables come back. With shadows eight come back, each shadow copy
        // directly before its table, in the fixed order plain, primary, secondary, skin.
        if (!showShadow) {
            return Array.with(
                    firstTable,
                    secondTable,
                    thirdTable,
                    fourthTable
            );
        }

        return Array.with(
                firstTable.copyWithOffset(-.1f),
                firstTable,
                secondTable.copyWithOffset(-.1f),
                secondTable,
                thirdTable.copyWithOffset(-.1f),
                thirdTable,
                fourthTable.copyWithOffset(-.1f),
                fourthTable
        );
    }

    private RegionImage createPrimaryLayer(
            final ColorPart part,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        // Tinted with the palette color at the part's primary index; the secondary and skin layers
        // follow the same pattern with their own index and suffix.
        final var color =
                ColorPalette.getColor(
                        part.getPrimary()
                );

        return createFrameLayer(
                part.getLookType(),
                color,
                "_primary",
                files,
                appearance,
                animationState
        );
    }

    private RegionImage createSecondaryLayer(
            final ColorPart part,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        final var color =
                ColorPalette.getColor(
                        part.getSecondary()
                );

        return createFrameLayer(
                part.getLookType(),
                color,
                "_secondary",
                files,
                appearance,
                animationState
        );
    }

    private RegionImage createSkinLayer(
            final ColorPart part,
            final AssetCatalog files,
            final Direction appearance,
            final AnimationState animationState
    ) {
        final var color =
                ColorPalette.getColor(
                        part.getSkin()
                );

        return createFrameLayer(
                part.getLookType(),
                color,
                "_skin",
                files,
                appearance,
                animationState
        );
    }

    /**
     * Public entry for callers that place the tables themselves; buildOutfitStack wraps the same
     * tables in a Stack.
     */
    public Array<Table> getOutfitTables(
            final AppearanceSpec appearance,
            final Direction direction,
            final AnimationState animationState,
            final int baseZ
    ) {
        // A creature appearance looks up its definition in the outfits map by the color part's
        // look type. Otherwise body definition 1 is always used, and the spec contributes only its
        // outfit layout.
        if (appearance.getCreature()) {
            final var creature =
                    assetCache.getOutfits().get(
                            appearance.getColorPart()
                                    .getLookType()
                    );

            return buildPartTables(
                    creature,
                    appearance.getColorPart(),
                    direction,
                    animationState,
                    baseZ
            );
        }

        final var equipment =
                assetCache.getBodies().get(1);

        final var outfit =
                appearance.getOutfit();

        return buildLayers(
                equipment,
                outfit,
                animationState,
                direction,
                assetCache.getAddons(),
                baseZ
        );
    }

    /**
     * Only these two states count as moving when prepareFrames chooses frames.
     */
    private boolean isAttackOrWalk(final AnimationState animationState) {
        return animationState == AnimationState.ATTACKING ||
                animationState == AnimationState.WALKING;
    }

    public Stack createOutfitStack(
            final AppearanceSpec appearance
    ) {
        // Default preview, facing south and standing.
        return buildOutfitStack(
                appearance,
                Direction.SOUTH,
                AnimationState.STANDING
        );
    }

    public Stack buildOutfitStack(
            final AppearanceSpec appearance,
            final Direction appearance1,
            final AnimationState animationState
    ) {
        // Every table in the stack shares base z 32.
        final var baseZ = 32;

        final var tables =
                getOutfitTables(
                        appearance,
                        appearance1,
                        animationState,
                        baseZ
                );

        final var stack = new Stack();
        stack.setName("outfitStack");

        // Tables are added in list order, so the first entries sit underneath the later ones.
        for (final var table : tables) {
            stack.add(table);
        }

        return stack;
    }
}
