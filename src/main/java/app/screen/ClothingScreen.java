/*
 * Builds and runs an appearance editor panel with a live outfit preview, one row per equipment
 * slot (item picker, arrows, color button), a body color button, and randomize, save, reset, shop
 * and outfits buttons. The outfit being edited is an immutable protobuf held in appearance. Each
 * edit builds a new value and passes it to applyAppearance, which stores it, copies slot item ids
 * into the game state's index map and color indices into colorIndexByLayer, then rebuilds the
 * preview. createContent must run before any handler, because it creates the select boxes, preview
 * container and color picker they use. While the world is in SELECTING_CLOTHING mode, several
 * controls are hidden.
 */
package app.screen;

import app.ui.OutfitRenderer;

import app.util.Language;
import app.util.LocalizedStrings;

import app.world.PanelMode;

import app.data.ItemCatalog;

import app.model.Notification;
import app.entity.PlayerProfile;

import app.proto.Body.BodyPart.Direction;

import game.hero.ButtonIds.EffectKind;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.proto.ItemSlots;

import app.proto.ClientMessage;
import app.proto.ActionMessages;
import app.proto.AppearanceData.AppearanceSpec;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData.OutfitSlot;

import app.client.AddonUtil;
import app.client.AnimationSelector.AnimationState;
import app.client.ColorPalette;
import app.client.GameConstants;
import app.client.ItemText;
import app.client.OutfitFactory;
import app.client.ProtoTypeLabelLoader;

import java.util.Locale;
import java.util.Random;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.Separator;
import app.ui3.ToggleIconStack;
import app.ui3.ZoomContainer;

import app.analytics.Analytics;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.world.GameWorld;
import core.EventBus;

import app.battle.AddonSelectBox;
import app.battle.SemiTransparentPanel;
import app.battle.SortedEntryInserter;

import app.data.CatalogMap;

public class ClothingScreen extends BasePanel {

    /**
     * Half the width of a slot's item select box; buildLayerRow adds the same amount again, giving
     * 226.5 units.
     */
    private static final float BUTTON_WIDTH = 113.25F;
    /**
     * Scale factor handed to OutfitRenderer for every preview rebuild.
     */
    private static final float PREVIEW_SCALE = 4F;

    /**
     * Used by randomizeAppearance; the package-private constructor lets a caller supply its own
     * instance, such as a seeded one.
     */
    private final Random random;
    /**
     * Item select box per slot, keyed by the slot enum number. buildLayerRow fills it and
     * resetState clears it on each rebuild, so a slot without a row looks up as null.
     */
    private final IntMap<AddonSelectBox> layerBoxes;
    /**
     * Last color index seen per slot number. applyAppearance only puts into it and nothing clears
     * it, so a slot keeps its last color after its item is removed, and onLayerSelected reuses
     * that color for the next item chosen there.
     */
    private final IntIntMap colorIndexByLayer;
    /**
     * Used only by onLayerSelected to produce a new outfit with one slot set to a given item and
     * color index.
     */
    private final SortedEntryInserter appearanceEditor;

    /**
     * Mode snapshot taken at the last build; needsRebuild compares it with the live panel mode.
     */
    private boolean selectingClothing;
    /**
     * Facing used for the preview; starts at SOUTH and is reset to it on each rebuild.
     */
    private Direction direction;
    private Container<Stack> previewContainer;
    private SelectBox<String> animationBox;
    private CenteredCheckBox allAddonsBox;

    private ActionButton shopButton;
    private ZoomContainer<ActionButton> shopGlow;
    private SemiTransparentPanel colorPicker;

    /**
     * Edited outfit, not yet saved; it is always replaced whole, never mutated.
     */
    private OutfitLayoutData appearance;

    /**
     * Both child panels are created on first use, reused afterwards, and disposed in onDispose.
     */
    private OutfitTab outfitsScreen;
    private ClothingShopPanel shopScreen;
    /**
     * Field initializers run after the BasePanel constructor returns, so these copy the inherited
     * fields as that constructor left them.
     */
    private final GameData resources = context.getData();
    private final GameWorld state = game;
    private final EventBus panels = windows;
    private final GameContext services = context;
    private final GameSettings settings = preferences;

    public ClothingScreen(final GameContext context) {
        this(context, new Random());
    }

    /**
     * The collections and direction set here must exist before createContent, which reads them.
     */
    ClothingScreen(final GameContext context, final Random random) {
        super(context);
        this.random = random;
        this.appearanceEditor = new SortedEntryInserter(context);
        this.layerBoxes = new IntMap<>();
        this.direction = Direction.SOUTH;
        this.colorIndexByLayer = new IntIntMap();
    }

    @Override
    public Image getIcon() {
        // The icon comes from the skin region named icon_clothing.
        return new Image(assets.getSkin().getRegion("icon_clothing"));
    }

    @Override
    protected String getKey() {
        return "clothing";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "Clothing").get("title");
    }

    /**
     * When the panel closes in selecting mode, the story moves on: the world enters
     * READING_FIRST_STORY_DIALOGUE and the dialogue progress plays 260. Unsaved edits are then
     * discarded, except when the shop panel is on top, so a draft outfit survives a trip to the
     * shop.
     */
    @Override
    protected void onHide() {
        if (selectingClothing) {
            state.setPanelMode(PanelMode.READING_FIRST_STORY_DIALOGUE);
            state.getDialogueProgress().play(260);
        }
        if (!(panels.getTop() instanceof ClothingShopPanel)) {
            resetAppearance();
        }
    }

    @Override
    protected boolean needsRebuild() {
        // Layout depends on the mode, so the panel is rebuilt whenever the mode has flipped since
        // the last build.
        return selectingClothing != isSelectingClothing();
    }

    @Override
    protected void onShow() {
        // In selecting mode the close button is hidden, so it cannot be used to leave the panel.
        getCloseButton().setVisible(!selectingClothing);
    }

    @Override
    protected Actor createContent() {
        // Clears layerBoxes before the slot rows register fresh boxes.
        resetState();
        // Must be set before any row is built, since buildLayerRow and the layout checks below
        // read it.
        selectingClothing = isSelectingClothing();
        final LocalizedStrings clothingStrings = new LocalizedStrings(assets, "Clothing");
        final ProtoTypeLabelLoader layerNames = new ProtoTypeLabelLoader(assets);
        final Skin skin = assets.getSkin();
        previewContainer = new Container<>();
        animationBox = new SelectBox<>(skin);
        animationBox.setName("animationSelectBox");
        animationBox.setItems(
                clothingStrings.get("standing"),
                clothingStrings.get("walking"),
                clothingStrings.get("attacking"));
        // Must follow setItems, because applyAppearance calls selectedAnimation, which throws for
        // an empty box's index -1. Must also precede the slot rows, whose boxes preselect the item
        // found in appearance.
        loadAppearanceFromSave();
        final ToggleIconStack leftDirection = new ToggleIconStack(assets, "left");
        leftDirection.setName("leftDirectionButton");
        final ToggleIconStack rightDirection = new ToggleIconStack(assets, "right");
        rightDirection.setName("rightDirectionButton");
        allAddonsBox = new CenteredCheckBox(clothingStrings.get("allAddons"),
                skin, "small");
        allAddonsBox.setName("allAddonsCheckBox");
        // Created before the slot rows because collectItemsForLayer reads it. In selecting mode it
        // stays unchecked and off-screen, so only items the player can equip are offered.
        allAddonsBox.setChecked(!selectingClothing);
        final Actor randomize = ButtonFactory
                .makeBigButton(clothingStrings.get("randomize"), skin);
        randomize.setName("randomizeButton");

        final Table topRow = new Table();
        topRow.add(randomize).padRight(4F);
        if (!selectingClothing) {
            topRow.add(allAddonsBox).padRight(4F);
        } else {
            // Empty spacer of width 52 that fills the checkbox's place so the body color row keeps
            // its position.
            topRow.add(new Actor()).width(52F);
        }
        topRow.add(buildBodyColorRow(clothingStrings)).growX();

        final Table slotTable = new Table();
        slotTable.add(topRow).growX().padBottom(4F).row();
        // View slots (HEAD, HAIR, FACE, CLOTHING, WEAPON)
        // skipping UNKNOWN_LAYER
        for (final ItemSlots.ItemSlot layer : new ItemSlots.ItemSlot[] {
                ItemSlots.ItemSlot.HEAD, ItemSlots.ItemSlot.HAIR,
                ItemSlots.ItemSlot.FACE,
                ItemSlots.ItemSlot.CLOTHING, ItemSlots.ItemSlot.WEAPON
        }) {
            slotTable.add(buildLayerRow(layer, layerNames)).growX().padBottom(4F)
                    .row();
        }

        final Actor outfits = ButtonFactory.makeBigButton(clothingStrings.get("outfits"), skin);
        outfits.setName("outfitsButton");
        shopButton = ButtonFactory.makeBigSecondaryButton(clothingStrings.get("shop"), skin);
        shopButton.setName("shopButton");
        shopGlow = new ZoomContainer<>(assets);
        shopGlow.setActor(shopButton);
        colorPicker = new SemiTransparentPanel(this::onColorPicked, assets);
        final Actor save = ButtonFactory.makeBigButton(clothingStrings.get("save"), skin);
        save.setName("saveButton");
        final Actor reset = ButtonFactory.makeBigSecondaryButton(clothingStrings.get("reset"), skin);
        reset.setName("resetButton");

        final Table animationControls = new Table();
        animationControls
                .add(animationBox)
                .prefWidth(149F)
                .padRight(4F);
        animationControls.add(leftDirection).padRight(2F);
        animationControls.add(rightDirection).row();

        final Table leftColumn = new Table();
        // In selecting mode the animation and direction controls are left out, so the preview
        // stays on index 0, standing, facing SOUTH.
        if (!selectingClothing) {
            leftColumn.add(animationControls).row();
        }
        leftColumn.add(previewContainer).expandY().row();
        final Table previewStack = new Table();
        previewStack.add(leftColumn).growY().row();
        previewStack.add(save).row();
        if (!selectingClothing) {
            previewStack.add(reset).padTop(4F).row();
        }

        final Table footer = new Table();
        final Separator footerSep = new Separator(skin);
        footer.add(footerSep).pad(10F).growX().colspan(2).row();
        footer.add(shopGlow).left();
        footer.add(outfits).right();

        final Table rightColumn = new Table();
        rightColumn.add(slotTable).growY().row();
        // The shop and outfits buttons appear only outside selecting mode.
        if (!selectingClothing) {
            rightColumn.add(footer);
        }

        final Table mainRow = new Table();
        mainRow.add(previewStack).growY();
        final Separator mainSep = new Separator(skin);
        mainRow.add(mainSep).pad(10F).growY();
        mainRow.add(rightColumn).growY();

        animationBox.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Rebuilds the preview of the current outfit with the newly chosen animation.
                applyAppearance(appearance);
            }
        });
        leftDirection.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                rotateDirection(-1);
            }
        });
        rightDirection.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                rotateDirection(1);
            }
        });
        outfits.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openOutfits();
            }
        });
        shopButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openShop();
            }
        });
        randomize.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                randomizeAppearance();
            }
        });
        allAddonsBox.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Refills every slot box using the new checkbox state, reselecting the item each
                // slot holds in appearance.
                refreshAllLayerBoxes();
            }
        });
        save.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                saveAppearance();
            }
        });
        reset.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                resetAppearance();
            }
        });

        return mainRow;
    }

    @Override
    protected void onDispose() {
        // The child panels exist only if they were opened, hence the null checks.
        if (outfitsScreen != null) {
            outfitsScreen.dispose();
        }
        if (shopScreen != null) {
            shopScreen.dispose();
        }
    }

    /**
     * The body color button passes UNKNOWN_LAYER to the picker as a marker, and applyColor treats
     * that marker as a body color change. The color to highlight is read from appearance at click
     * time.
     */
    private Table buildBodyColorRow(final LocalizedStrings strings) {
        final Skin skin = assets.getSkin();
        final Label bodyLabel = new Label(strings.get("body"), skin, "small");
        final ToggleIconStack colors = new ToggleIconStack(assets, "colors");
        colors.setName("bodyColorsButton");
        colors.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                final int selectedColor = appearance.getBodyColor();
                colorPicker.highlight(colors, ItemSlots.ItemSlot.UNKNOWN_LAYER,
                        ColorPalette.getColor(selectedColor));
            }
        });
        final Table bodyRow = new Table();
        bodyRow.add().growX();
        bodyRow.add(bodyLabel).right().padRight(4F);
        bodyRow.add(colors);
        return bodyRow;
    }

    /**
     * Linear scan returning the first slot whose catalog item sits on the given layer. When none
     * matches it returns the default instance, whose fields hold protobuf defaults, so an empty
     * slot reports item id 0 and color index 0.
     */
    private OutfitLayoutData.OutfitSlot findAppearancePart(
            final ItemSlots.ItemSlot layer,
            final OutfitLayoutData appearanceData) {
        for (int i = 0; i < appearanceData.getSlotsCount(); i++) {
            final OutfitLayoutData.OutfitSlot part = appearanceData.getSlots(i);
            final ItemCatalog.AchievementDef itemData = resources.definitions().getAddons()
                    .get(part.getItemId());
            if (itemData.getLayer() == layer) {
                return part;
            }
        }
        return OutfitLayoutData.OutfitSlot.getDefaultInstance();
    }

    /**
     * Same scan over a builder, returning the nested slot builder so edits write straight into
     * appBuilder. Returns null when no slot matches; applyColor then changes nothing.
     */
    private OutfitSlot.Builder findLayerPart(
            final ItemSlots.ItemSlot layer, final OutfitLayoutData.Builder appBuilder) {
        for (int i = 0; i < appBuilder.getSlotsCount(); i++) {
            final OutfitSlot.Builder part = appBuilder.getSlotsBuilder(i);
            final ItemCatalog.AchievementDef itemData = resources.definitions().getAddons()
                    .get(part.getItemId());
            if (itemData.getLayer() == layer) {
                return part;
            }
        }
        return null;
    }

    private Table buildLayerRow(
            final ItemSlots.ItemSlot layer, final ProtoTypeLabelLoader layerNames) {
        // Actor names come from the lower-case slot name, for example HEAD gives headSelectBox,
        // headLeftButton and headColorsButton.
        final String layerName = layer.name().toLowerCase(Locale.ROOT);
        final Skin skin = assets.getSkin();
        final String rawLayerName = layerNames.getLabel(layer);
        final Label layerLabel = new Label(rawLayerName + ":", skin, "small");

        final AddonSelectBox layerSelectBox = new AddonSelectBox(assets, state, settings);
        layerSelectBox.setName(layerName + "SelectBox");
        // Registered before refreshLayerBox, which looks the box up by slot number.
        layerBoxes.put(layer.getNumber(), layerSelectBox);
        refreshLayerBox(layer);

        final ToggleIconStack leftButton = new ToggleIconStack(assets, "left");
        leftButton.setName(layerName + "LeftButton");
        final ToggleIconStack rightButton = new ToggleIconStack(assets, "right");
        rightButton.setName(layerName + "RightButton");
        final ToggleIconStack colorsIcon = new ToggleIconStack(assets, "colors");
        colorsIcon.setName(layerName + "ColorsButton");

        layerSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                onLayerSelected(layer);
            }
        });
        leftButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                cycleSelection(layerSelectBox, -1);
            }
        });
        rightButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                cycleSelection(layerSelectBox, 1);
            }
        });
        colorsIcon.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The color is read from appearance at click time, so it follows later edits to
                // this slot.
                final int layerColor = findAppearancePart(layer, appearance)
                        .getColorIndex();
                colorPicker.highlight(colorsIcon, layer,
                        ColorPalette.getColor(layerColor));
            }
        });

        final Table row = new Table();
        row.add().growX();
        row.add(layerLabel).padRight(4F);
        // In selecting mode the box is not laid out, but the arrow buttons still cycle its hidden
        // selection.
        if (!selectingClothing) {
            row.add(layerSelectBox).width(BUTTON_WIDTH + 113.25F).padRight(4F);
        }
        row.add(leftButton).padRight(2F);
        row.add(rightButton).padRight(4F);
        row.add(colorsIcon);
        return row;
    }

    /**
     * Fills a slot's box with its offered items sorted by localized name, then selects the entry
     * whose id matches the slot's current item. With several matches the loop keeps the last one;
     * with none, the box keeps whatever selection setItems left.
     */
    private void refreshLayerBox(final ItemSlots.ItemSlot layer) {
        final Array<ItemCatalog.AchievementDef> layerItems = collectItemsForLayer(layer);
        layerItems.sort(this::compareByName);
        final OutfitLayoutData.OutfitSlot currentPart = findAppearancePart(layer, appearance);
        final SelectBox layerSelectBox = layerBoxes.get(layer.getNumber());
        int itemIndex = -1;
        for (int i = 0; i < layerItems.size; i++) {
            if (layerItems.get(i).getId() == currentPart.getItemId()) {
                itemIndex = i;
            }
        }
        layerSelectBox.setItems(layerItems);
        if (itemIndex != -1) {
            layerSelectBox.setSelectedIndex(itemIndex);
        }
    }

    /**
     * Refreshes every slot except UNKNOWN_LAYER, which has no row.
     */
    private void refreshAllLayerBoxes() {
        for (final ItemSlots.ItemSlot layer : ItemSlots.ItemSlot.values()) {
            if (layer != ItemSlots.ItemSlot.UNKNOWN_LAYER) {
                refreshLayerBox(layer);
            }
        }
    }

    private boolean isSelectingClothing() {
        return state.getPanelMode() == PanelMode.SELECTING_CLOTHING;
    }

    private boolean onColorPicked(final Color color) {
        // The picker's selection is the slot that was passed to highlight when it opened.
        applyColor(colorPicker.getSelection(), color);
        return false;
    }

    /**
     * Offers every catalog addon on the given layer that AddonUtil.isUsableBy accepts. When the
     * checkbox is unchecked, AddonUtil.canEquip must also accept it. For slots not in
     * AddonUtil.VALID_ADDON_SLOTS, a default-instance entry is also included.
     */
    private Array<ItemCatalog.AchievementDef> collectItemsForLayer(
            final ItemSlots.ItemSlot layer) {
        final Array<ItemCatalog.AchievementDef> result = new Array<>();
        if (!AddonUtil.VALID_ADDON_SLOTS.contains(layer, false)) {
            result.add(ItemCatalog.AchievementDef.getDefaultInstance());
        }
        for (final ItemCatalog.AchievementDef item : resources.definitions().getAddons().getAll()) {
            final boolean showLocked = allAddonsBox.isChecked();
            final boolean canEquip = showLocked || AddonUtil.canEquip(item, state);
            final boolean hasAccess = AddonUtil.isUsableBy(item, state);
            if (item.getLayer() == layer && hasAccess && canEquip) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Reuses the same child panel on later clicks, so its state persists until this panel is
     * disposed.
     */
    private void openOutfits() {
        if (outfitsScreen == null) {
            outfitsScreen = new OutfitTab(services);
        }
        panels.open(outfitsScreen);
    }

    private void openShop() {
        if (shopScreen == null) {
            shopScreen = new ClothingShopPanel(services);
        }
        panels.open(shopScreen);
    }

    /**
     * Direction numbers are treated as 1 to directionCount. Subtracting 1 makes them zero-based,
     * adding count keeps the sum non-negative before the modulo, and adding 1 converts back. With
     * a count of 4, number 1 and delta -1 give (1-1-1+4)%4 = 3, which becomes 4; number 4 and
     * delta +1 give 0, which becomes 1.
     */
    private void rotateDirection(final int delta) {
        final int count = GameConstants.directionCount;
        final int newIndex = (direction.getNumber() - 1 + delta + count) % count;
        direction = Direction.forNumber(newIndex + 1);
        applyAppearance(appearance);
    }

    /**
     * Builds a new outfit from scratch, so earlier slots are dropped. It draws a uniform body
     * color index from the palette and one random item per slot box, then commits the result
     * through applyAppearance.
     */
    private void randomizeAppearance() {
        final int bodyColor = random.nextInt(ColorPalette.colors.size);
        final OutfitLayoutData.Builder builder = OutfitLayoutData.newBuilder()
                .setBodyColor(bodyColor);
        for (final ItemSlots.ItemSlot layer : ItemSlots.ItemSlot.values()) {
            if (layer != ItemSlots.ItemSlot.UNKNOWN_LAYER) {
                randomizeLayer(layer, builder);
            }
        }
        appearance = builder.build();
        applyAppearance(appearance);
    }

    /**
     * An empty box adds no slot. Programmatic change events are switched off around
     * setSelectedIndex so onLayerSelected does not fire and overwrite appearance while the builder
     * is still incomplete. If the drawn entry equals GameConstants.defaultConfig, the slot is left
     * out; otherwise it gets a random palette color.
     */
    private void randomizeLayer(
            final ItemSlots.ItemSlot layer, final OutfitLayoutData.Builder appBuilder) {
        final SelectBox layerSelectBox = layerBoxes.get(layer.getNumber());
        if (layerSelectBox.getItems().isEmpty()) {
            return;
        }
        final int itemIndex = random.nextInt(layerSelectBox.getItems().size);
        layerSelectBox.getSelection().setProgrammaticChangeEvents(false);
        layerSelectBox.setSelectedIndex(itemIndex);
        layerSelectBox.getSelection().setProgrammaticChangeEvents(true);
        final ItemCatalog.AchievementDef item = (ItemCatalog.AchievementDef) layerSelectBox
                .getSelected();
        if (!GameConstants.defaultConfig.equals(item)) {
            final int colorIndex = random.nextInt(ColorPalette.colors.size);
            appBuilder.addSlots(
                    OutfitSlot.newBuilder().setItemId(item.getId())
                            .setColorIndex(colorIndex));
        }
    }

    private void resetState() {
        layerBoxes.clear();
        direction = Direction.SOUTH;
    }

    /**
     * Reloads the saved outfit, then moves each box's selection to match it without refilling the
     * boxes.
     */
    private void resetAppearance() {
        loadAppearanceFromSave();
        selectAllLayers();
    }

    /**
     * If validation fails, the panel stays open, the shop button glows and analytics events are
     * logged. Otherwise the outfit is sent to the server, the local profile's appearance is
     * replaced with a copy whose other fields are kept, and the panel closes.
     */
    private void saveAppearance() {
        if (!validateClothing()) {
            startGlowAnimation();
            reportUnsavedAddons();
            return;
        }
        final AppearanceSpec outfit = state
                .getPlayer().getAppearance();
        connection
                .send(ClientMessage.ActionMessage.newBuilder()
                        .setClientRequest(ActionMessages.ClientRequest.newBuilder()
                                .setArgs(ActionMessages.RequestArgs.newBuilder().setOutfit(this.appearance)))
                        .build());
        final AppearanceSpec appWithNewOutfit = outfit.toBuilder().setOutfit(appearance).build();
        state.getPlayer().setAppearance(appWithNewOutfit);
        panels.close();
    }

    /**
     * Stops at the first slot whose item AddonUtil.getAddonRestriction rejects, shows one error
     * notification using the returned string as a localization key, and returns false. A null
     * restriction means the item is allowed.
     */
    private boolean validateClothing() {
        final CatalogMap db = resources.definitions().getAddons();
        final LocalizedStrings strings = new LocalizedStrings(assets, "Clothing");
        for (final OutfitLayoutData.OutfitSlot adrs : appearance.getSlotsList()) {
            final ItemCatalog.AchievementDef itemData = (ItemCatalog.AchievementDef) db.get(adrs.getItemId());
            final String triedToWear = AddonUtil.getAddonRestriction(itemData, state);
            if (triedToWear != null) {
                final Notification message = new Notification(
                        strings.get(triedToWear), Notification.NotificationType.ERROR);
                state.showNotification(message);
                return false;
            }
        }
        return true;
    }

    /**
     * Single commit point for every edit: stores the outfit, refreshes both slot maps, and
     * replaces the preview actor. While the attacking animation is shown, the preview is shifted
     * 128 units left and up; other animations reset both pads to 0.
     */
    private void applyAppearance(final OutfitLayoutData outfit) {
        appearance = outfit;
        refreshAddonIds();
        refreshColorIndices();
        // The renderer receives a fresh AppearanceSpec holding only this outfit.
        final AppearanceSpec appearanceData = AppearanceSpec.newBuilder()
                .setOutfit(outfit)
                .build();
        final AnimationState animationState = selectedAnimation();
        final boolean renderFlag = settings.isCreatureShadowsEnabled();
        final Stack preview = new OutfitRenderer(resources, PREVIEW_SCALE, renderFlag)
                .buildOutfitStack(appearanceData, direction, animationState);
        previewContainer.setActor(preview);
        previewContainer.padLeft(
                animationState == AnimationState.ATTACKING ? -128F : 0F);
        previewContainer.padBottom(
                animationState == AnimationState.ATTACKING ? 128F : 0F);
    }

    /**
     * Clears the game state's index map and refills it with slot number to item id, so it mirrors
     * exactly the current outfit. If two slots share a layer, the later one wins.
     */
    private void refreshAddonIds() {
        state.getIndexMap().clear();
        for (final OutfitLayoutData.OutfitSlot adrs : appearance
                .getSlotsList()) {
            final ItemCatalog.AchievementDef itemData = resources.definitions().getAddons()
                    .get(adrs.getItemId());
            state.getIndexMap().put(itemData.getLayer().getNumber(),
                    itemData.getId());
        }
    }

    /**
     * Uses the profile's saved outfit if it has one, otherwise an outfit built from the player's
     * vocation. Routing through applyAppearance keeps the preview and both maps in step.
     */
    private void loadAppearanceFromSave() {
        final PlayerProfile player = state.getPlayer();
        final AppearanceSpec appearanceData = player.getAppearance();
        final OutfitLayoutData outfit = (appearanceData.hasOutfit() ? appearanceData
                : OutfitFactory.buildOutfit(player.getVocation())).getOutfit();
        applyAppearance(outfit);
    }

    /**
     * Only puts entries; values for slots that are no longer in the outfit stay in the map.
     */
    private void refreshColorIndices() {
        for (final OutfitLayoutData.OutfitSlot adrs : appearance
                .getSlotsList()) {
            final ItemCatalog.AchievementDef itemData = resources.definitions().getAddons()
                    .get(adrs.getItemId());
            colorIndexByLayer.put(itemData.getLayer().getNumber(), adrs.getColorIndex());
        }
    }

    /**
     * Changes only the selection, never the items. If the current item is not in the box, the
     * selection is left as it was. Every box entry is cast to the catalog item type.
     */
    private void selectCurrentItem(final ItemSlots.ItemSlot layer) {
        final AddonSelectBox itemSelector = layerBoxes
                .get(layer.getNumber());
        final Array layerItems = itemSelector.getItems();
        final OutfitLayoutData.OutfitSlot currentPart = findAppearancePart(layer, appearance);
        for (int i = 0; i < itemSelector.getItems().size; i++) {
            if (((ItemCatalog.AchievementDef) layerItems.get(i)).getId() == currentPart.getItemId()) {
                itemSelector.setSelectedIndex(i);
            }
        }
    }

    private void selectAllLayers() {
        for (final ItemSlots.ItemSlot layer : ItemSlots.ItemSlot.values()) {
            if (layer != ItemSlots.ItemSlot.UNKNOWN_LAYER) {
                selectCurrentItem(layer);
            }
        }
    }

    /**
     * A null selection falls back to GameConstants.defaultConfig. The slot keeps the color stored
     * for it, defaulting to 0, so if the head slot last had color 5, a newly chosen head item also
     * gets color 5.
     */
    private void onLayerSelected(final ItemSlots.ItemSlot layer) {
        final ItemCatalog.AchievementDef selected = ((SelectBox<ItemCatalog.AchievementDef>) layerBoxes
                .get(layer.getNumber())).getSelected();
        final ItemCatalog.AchievementDef item = selected == null
                ? GameConstants.defaultConfig
                : selected;
        final int defaultColor = colorIndexByLayer.get(layer.getNumber(), 0);
        appearance = appearanceEditor.insertEntry(
                appearance, layer, item.getId(), defaultColor);
        applyAppearance(appearance);
    }

    private void applyColor(
            final ItemSlots.ItemSlot layer, final Color color) {
        // With identity set, indexOf compares by reference, so the picker must return the
        // palette's own Color objects.
        final int colorIndex = ColorPalette.colors.indexOf(color, true);
        final OutfitLayoutData.Builder appBuilder = appearance.toBuilder();
        // UNKNOWN_LAYER is the body marker set by buildBodyColorRow.
        if (layer == ItemSlots.ItemSlot.UNKNOWN_LAYER) {
            appBuilder.setBodyColor(colorIndex);
        } else {
            final OutfitSlot.Builder part = findLayerPart(layer, appBuilder);
            if (part != null) {
                part.setColorIndex(colorIndex);
            }
        }
        appearance = appBuilder.build();
        applyAppearance(appearance);
    }

    /**
     * Compares localized names in the settings language with String.compareTo, which is
     * case-sensitive and follows UTF-16 code-unit order.
     */
    private int compareByName(
            final ItemCatalog.AchievementDef a, final ItemCatalog.AchievementDef b) {
        final Language lang = settings.getLanguage();
        final String nameA = ItemText.localize(lang, a.getName());
        final String nameB = ItemText.localize(lang, b.getName());
        return nameA.compareTo(nameB);
    }

    private void startGlowAnimation() {
        // Ignores repeat calls while the glow is running; the delayed action resets the effect to
        // UNKNOWN after 1.15 seconds, which allows the next glow.
        if (shopGlow.getEffect() != EffectKind.ButtonAction.UNKNOWN) {
            return;
        }
        shopGlow.setEffect(EffectKind.ButtonAction.GLOW);
        final DelayAction glowAction = Actions
                .delay(1.15F, Actions.run(() -> shopGlow
                        .setEffect(EffectKind.ButtonAction.UNKNOWN)));
        shopButton.addAction(glowAction);
        ButtonFactory.pulse(shopButton);
    }

    /**
     * Logs one analytics event for each slot whose item AddonUtil.canEquip rejects.
     */
    private void reportUnsavedAddons() {
        final CatalogMap db = resources.definitions().getAddons();
        for (final OutfitLayoutData.OutfitSlot adrs : appearance
                .getSlotsList()) {
            final ItemCatalog.AchievementDef itemData = (ItemCatalog.AchievementDef) db.get(adrs.getItemId());
            if (!AddonUtil.canEquip(itemData, state)) {
                logAddonNotSaved(itemData.getId());
            }
        }
    }

    /**
     * Sends the event clothing_addon_not_saved with the addon id as a decimal string under
     * addon_id.
     */
    private void logAddonNotSaved(final int addonId) {
        final Analytics tracker = services.getAnalytics();
        final ObjectMap<String, String> data = new ObjectMap<>();
        data.put("addon_id", Integer.toString(addonId));
        tracker.logEvent("clothing_addon_not_saved", data);
    }

    /**
     * Steps the selection with wrap-around and ignores boxes with zero or one item. With 5 items,
     * index 0 and delta -1 give (0+5-1)%5 = 4; index -1 with delta +1 gives 0.
     */
    private void cycleSelection(final SelectBox<?> box, final int delta) {
        final int itemCount = box.getItems().size;
        if (itemCount <= 1) {
            return;
        }
        final int index = box.getSelectedIndex();
        box.setSelectedIndex((index + itemCount + delta) % itemCount);
    }

    /**
     * Indices follow the order of the items set in createContent. Any other index, including -1
     * for an empty box, throws.
     */
    private AnimationState selectedAnimation() {
        switch (animationBox.getSelectedIndex()) {
            case 0:
                return AnimationState.STANDING;
            case 1:
                return AnimationState.WALKING;
            case 2:
                return AnimationState.ATTACKING;
            default:
                throw new IllegalStateException(
                        "Could not find animation for: " + animationBox
                                .getSelectedIndex());
        }
    }
}
