/*
 * Lets the player browse outfits, recolor three layers from a palette, preview the result and send
 * it as a color-change request. selectedOutfit holds the working ColorPart. Every change goes
 * through applyOutfit, whether it comes from next/previous, a palette pick or the initial load.
 * applyOutfit stores the part and redraws the preview, name, premium label and save button state.
 * The layer select box decides whether a palette pick writes primary, secondary or skin. Picking a
 * layer moves the palette highlight to that layer's current color. Outfits are ordered with the
 * worn one first, then owned ones, then the rest, each group by ascending id.
 */
package app.screen;

import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;

import app.color.ColorPickerPanel;

import app.proto.ActionMessages;
import app.proto.AppearanceData;
import app.proto.AppearanceData.AppearanceSpec;
import app.proto.AppearanceData.AppearanceSpec.ColorPart;
import app.proto.ClientMessage;

import app.outfits.MountData;

import app.client.ActorTint;
import app.client.ColorPalette;
import app.client.ItemText;
import app.client.OutfitFactory;

import app.ui.OutfitRenderer;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;

import app.panel.BasePanel;
import app.context.GameContext;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public class OutfitTab extends BasePanel {
    /**
     * Aliases of inherited fields used by the methods below.
     */
    private final app.net.ActionQueue actions = connection;
    private final app.client.GameSettings locale = preferences;
    private final GameContext context2 = context;
    /**
     * The ColorPart being edited; null until loadCurrent runs near the end of createContent, and
     * replaced only in applyOutfit.
     */
    private AppearanceData.AppearanceSpec.ColorPart selectedOutfit;
    private Container<Stack> outfitContainer;
    private Label nameLabel;
    private Label premiumLabel;
    private SelectBox<String> layersBox;
    private ColorPickerPanel colorPalette;
    private ActionButton saveButton;

    public OutfitTab(GameContext context) {
        super(context);
    }

    private int compareOwnership(int a, int b) {
        int rankA = ownershipRank(a);
        int rankB = ownershipRank(b);
        // A lower rank sorts first, and equal ranks fall back to ascending id. Example: ids 12 and
        // 7, both rank 1, give 12 - 7 = 5, so 7 comes first.
        return rankA == rankB ? a - b : rankA - rankB;
    }

    private int firstUnowned() {
        IntArray outfits = sortedOutfitIds();
        // Returns the first id in ownership order, which is the worn outfit if it is defined, or
        // -1 when no outfits are defined.
        return outfits.isEmpty() ? -1 : outfits.first();
    }

    private IntArray sortedOutfitIds() {
        Array<Integer> allOutfits = new Array<>();
        for (MountData.MonsterDef def : context2.getDefinitions().getOutfits().getAll()) {
            allOutfits.add(def.getId());
        }
        // Sorted as boxed Integers with the ownership comparator, then copied into an IntArray for
        // indexOf and get.
        allOutfits.sort(this::compareOwnership);
        IntArray result = new IntArray();
        for (int id : allOutfits) {
            result.add(id);
        }
        return result;
    }

    /**
     * Rank 0 for the worn look type, 1 for an owned outfit, 2 for any other. Player state is read
     * on every call, so the order follows the current appearance and ownership.
     */
    private int ownershipRank(int outfitId) {
        AppearanceSpec appearance = game.getPlayer().getAppearance();
        if (appearance.getColorPart().getLookType() == outfitId) {
            return 0;
        }
        if (game.getOwnedItems().getOutfitIds().contains(outfitId)) {
            return 1;
        }
        return 2;
    }

    private void saveOutfit() {
        // Only look type, primary, secondary and skin are copied into the request's ColorPart.
        ColorPart selected = selectedOutfit;
        ActionMessages.ColorChange.Builder changeBuilder = ActionMessages.ColorChange
            .newBuilder()
            .setColorPart(ColorPart.newBuilder()
                .setLookType(selected.getLookType())
                .setPrimary(selected.getPrimary())
                .setSecondary(selected.getSecondary())
                .setSkin(selected.getSkin())
            );
        ActionMessages.ClientRequest.Builder requestBuilder = ActionMessages.ClientRequest
            .newBuilder()
            .setColorChange(changeBuilder);
        actions.send(ClientMessage.ActionMessage.newBuilder()
            .setClientRequest(requestBuilder)
            .build()
        );
        // The window is closed right after the request is queued; no reply is awaited here.
        windows.close();
    }

    private void previewColor(int paletteIndex) {
        // The palette index only moves the picker highlight; selectedOutfit is not changed.
        Color selected = ColorPalette.getColor(paletteIndex);
        colorPalette.setSelectedColor(selected);
    }

    private void selectLayerColor(int layerIndex) {
        // The index order matches the select box items: 0 primary, 1 secondary, 2 skin. Any other
        // index does nothing.
        if (layerIndex == 0) {
            previewColor(selectedOutfit.getPrimary());
        } else if (layerIndex == 1) {
            previewColor(selectedOutfit.getSecondary());
        } else if (layerIndex == 2) {
            previewColor(selectedOutfit.getSkin());
        }
    }

    private void cycleOutfit(int direction) {
        IntArray outfits = sortedOutfitIds();
        int currentIndex = outfits.indexOf(selectedOutfit.getLookType());
        // Wrap around at both ends of the list.
        int nextIndex = currentIndex + direction;
        // Adding the size before the remainder keeps the index non-negative. Example with 5
        // outfits: index 0 going -1 gives (-1 + 5) % 5 = 4, and index 4 going +1 gives 9 % 5 = 4
        // before the remainder step turns it into 0.
        nextIndex += outfits.size;
        nextIndex %= outfits.size;
        int nextId = outfits.get(nextIndex);
        // The colors carry over; only the look type changes.
        ColorPart newOutfit = selectedOutfit.toBuilder()
            .setLookType(nextId)
            .build();
        applyOutfit(newOutfit);
    }

    private void loadCurrent() {
        AppearanceSpec appearance = game.getPlayer().getAppearance();
        // When getCreature() is true, the current color part is edited as it is. Otherwise a look
        // is built by OutfitFactory.buildItemOutfit from the first id in ownership order.
        if (appearance.getCreature()) {
            ColorPart part = appearance.getColorPart();
            applyOutfit(part);
        } else {
            int outfitId = firstUnowned();
            AppearanceSpec outfit = OutfitFactory.buildItemOutfit(outfitId);
            ColorPart newOutfit = outfit.getColorPart();
            applyOutfit(newOutfit);
        }
    }

    private void applyColor(Color color) {
        ColorPart colorPart = selectedOutfit;
        ColorPart.Builder builder = colorPart.toBuilder();
        // indexOf with identity true compares references, so a pick matches only a Color instance
        // held in ColorPalette.colors. Any other instance yields -1, and that -1 is what gets
        // written.
        int paletteIndex = ColorPalette.colors.indexOf(color, true);
        // The same 0/1/2 layer order as selectLayerColor decides which field is set.
        int layerIndex = layersBox.getSelectedIndex();
        if (layerIndex == 0) {
            builder.setPrimary(paletteIndex);
        } else if (layerIndex == 1) {
            builder.setSecondary(paletteIndex);
        } else if (layerIndex == 2) {
            builder.setSkin(paletteIndex);
        }
        applyOutfit(builder.build());
    }

    private void applyOutfit(ColorPart outfit) {
        selectedOutfit = outfit;
        // def is used below without a null check, so the look type must be present in the outfit
        // definitions.
        MountData.MonsterDef def = context2.getDefinitions().getOutfits().get(outfit.getLookType());
        AppearanceSpec appearance = AppearanceSpec.newBuilder()
            .setColorPart(outfit)
            .build();
        // The renderer gets a preview scale of 2 and the creature-shadows setting.
        boolean rtl = locale.isCreatureShadowsEnabled();
        OutfitRenderer outfitRenderer = new OutfitRenderer(context2.getData(), 2F, rtl);
        // A new renderer and stack are built on every change and replace the container's actor.
        Stack stack = outfitRenderer.createOutfitStack(appearance);
        outfitContainer.setActor(stack);
        String name = ItemText.localize(locale.getLanguage(), def.getName());
        nameLabel.setText(name);
        LocalizedStrings strings = new LocalizedStrings(assets, "Outfit");
        boolean premium = def.getPremiumOnly();
        // Premium-only outfits get a pink-tinted label; the others reset the label to white so no
        // earlier tint remains.
        if (premium) {
            String text = strings.get("premium");
            premiumLabel.setText(text);
            ActorTint.tintPink(premiumLabel);
        } else {
            String text = strings.get("notPremium");
            premiumLabel.setText(text);
            premiumLabel.setColor(Color.WHITE);
        }
        int outfitId = outfit.getLookType();
        boolean contains = game.getOwnedItems().getOutfitIds().contains(outfitId);
        // Outfits the player does not own show the locked text on the save button.
        String key = contains ? "save": "locked";
        String text = strings.get(key);
        Label label = saveButton.getLabel();
        label.setText(text);
        // && binds tighter than ||, so the button is disabled when the outfit is not owned, or
        // when it is premium-only and the player is not premium. Example: an owned premium outfit
        // with a non-premium player gives disabled, while an owned free outfit gives enabled.
        boolean disabled = premium && !game.getPlayer().isPremium() || !contains;
        saveButton.setDisabled(disabled);
    }

    @Override
    protected Actor createContent() {
        // One entry per color layer, in the order the layer index checks expect.
        String[] items = new String[3];
        LocalizedStrings strings = new LocalizedStrings(assets, "Outfit");
        Skin skin = assets.skin();
        outfitContainer = new Container<>();
        nameLabel = new Label("", assets.skin(), "small");
        nameLabel.setName("nameLabel");
        nameLabel.setEllipsis(true);
        nameLabel.setAlignment(Align.center);
        premiumLabel = new Label("", assets.skin(), "small");
        premiumLabel.setName("premiumLabel");
        saveButton = ButtonFactory.makeBigSensitiveButton(strings.get("save"), skin);
        saveButton.setName("saveButton");
        Actor prevButton = ButtonFactory.makeShortButton(strings.get("previous"), skin);
        prevButton.setName("previousButton");
        Actor nextButton = ButtonFactory.makeShortButton(strings.get("next"), skin);
        nextButton.setName("nextButton");
        layersBox = new SelectBox<>(skin);
        layersBox.setName("layersSelectBox");
        items[0] = strings.get("primary");
        items[1] = strings.get("secondary");
        items[2] = strings.get("skin");
        layersBox.setItems(items);
        ChainedHorizontalGroup buttonGroup = new ChainedHorizontalGroup()
            .withSpacing(4)
            .addChild(prevButton)
            .addChild(nextButton);
        Table infoColumn = new Table();
        infoColumn.padRight(4F);
        infoColumn.top();
        Table infoTable = infoColumn;
        infoTable.add(nameLabel).width(295+7)
            .row();
        infoTable.add(outfitContainer)
            .row();
        infoTable.add(premiumLabel)
            .row();
        infoTable.add(buttonGroup).padTop(4F)
            .row();
        String layer = strings.get("layer");
        Label layerLabel = new Label(layer, skin, "small");
        infoTable.add(layerLabel)
            .row();
        infoTable.add(layersBox).width(295+7)
            .row();
        infoTable.add(saveButton).padTop(4F)
            .row();
        // Each palette pick goes to applyColor, which writes the layer that is selected at that
        // moment.
        colorPalette = new ColorPickerPanel(assets, ColorPalette.colors, color -> applyColor(color));
        colorPalette.setName("colorsPanel");
        ScrollPanel colorScroller = new ScrollPanel(colorPalette, skin, "semiTransparent");
        Table table = new Table();
        table.add(infoTable)
            .top();
        table.add(colorScroller)
            .prefHeight(310F)
            .row();
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A layer switch only moves the highlight to that layer's stored color; it does
                // not change the outfit.
                int layerIndex = layersBox.getSelectedIndex();
                selectLayerColor(layerIndex);
            }
        };
        layersBox.addListener(changeListener);
        ActionClickListener saveListener = new ActionClickListener() {
            @Override
            public void onClick() {
                saveOutfit();
            }
        };
        saveButton.addListener(saveListener);
        ActionClickListener nextListener = new ActionClickListener() {
            @Override
            public void onClick() {
                cycleOutfit(+1);
            }
        };
        nextButton.addListener(nextListener);
        ActionClickListener prevListener = new ActionClickListener() {
            @Override
            public void onClick() {
                cycleOutfit(-1);
            }
        };
        prevButton.addListener(prevListener);
        // Must follow the creation of every widget, since applyOutfit writes to them.
        loadCurrent();
        // The highlight starts on the primary color, matching the select box's first item.
        int selectedColor = selectedOutfit.getPrimary();
        previewColor(selectedColor);
        return table;
    }

    @Override
    protected String getKey() {
        return "outfit";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Outfit");
        return strings.get("title");
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    public Image getIcon() {
        TextureRegion iconRegion = assets.skin().getRegion("icon_outfit");
        return new Image(iconRegion);
    }
}
