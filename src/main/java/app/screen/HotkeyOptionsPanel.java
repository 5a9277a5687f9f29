/*
 * Edits one hotkey slot's binding: its key, size, hide-if-cannot-use flag and group name, plus the
 * global hotkey alpha and deletion. Every binding edit goes through applyBindingChange, which
 * rebuilds the protobuf binding with the change, clears its new flag, stores it on the slot and
 * calls onDone. Changing the group name also makes sure a group with that name exists in the
 * rules' group list. The panel remembers the one group it inserted, so later renames replace that
 * group instead of piling up groups. The preview shows the spell, item, pet or mount the binding
 * points at, with an attributes table in the top-right corner.
 */
package app.screen;

import app.ui.CreatureImageBuilder;

import app.hotkey.HotkeySlot;

import app.client.AnimationFrames;
import app.client.AttributeTables;
import app.client.ItemIconLookup;
import app.client.KeyBindingSets;
import app.client.ProtoTypeLabelLoader;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.IconHintFactory;
import app.ui3.KeyField;
import app.ui3.Separator;
import app.ui3.SliderWidget;

import app.proto.PetData.MountTemplate;

import proto.HotkeyData.HotkeyBinding;
import proto.HotkeyData.HotkeyGroup;
import proto.HotkeyData.HotkeySize;

import app.state.HotkeyState;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.world.GameWorld;
import core.EventBus;

import java.util.Iterator;

public class HotkeyOptionsPanel extends BasePanel {
    private final HotkeySlot hotkeySlot;
    private final HotkeyCallbacks callbacks;
    private final GameData resources = context.getData();
    private final GameSettings settings = preferences;
    private final GameWorld gameState = game;
    private final EventBus panels = windows;
    /**
     * The group this panel inserted into the rules' group list, or null. It is matched by
     * identity, not by name, when removed.
     */
    private HotkeyGroup addedGroup;

    public HotkeyOptionsPanel(GameContext game, HotkeySlot hotkeySlot, HotkeyCallbacks callbacks) {
        super(game);
        this.hotkeySlot = hotkeySlot;
        this.callbacks = callbacks;
    }

    private Actor buildTitle() {
        // Despite the method name, this returns the item icon looked up by the binding's item id.
        var title = hotkeySlot.getBinding().getItemId();
        var clientResources = resources.sprites();
        return ItemIconLookup.findIcon(clientResources.getItems(), title);
    }

    private Actor buildItemPreview() {
        var itemId = hotkeySlot.getBinding().getMountId();
        var itemLookup = resources.definitions().getMounts();
        MountTemplate template = itemLookup.get(itemId);
        boolean isE = settings.isCreatureShadowsEnabled();
        // The mount is drawn carrying the current player's appearance.
        var creatureIMageBuilder = new CreatureImageBuilder(resources, 1.f, isE);
        var director = gameState.getPlayer();
        var color = director.getAppearance();
        return creatureIMageBuilder.buildMounted(template, color);
    }

    private Actor buildIconWidget() {
        int iconId = hotkeySlot.getBinding().getPetId();
        var clientResources = resources.sprites();
        var iconRegions = clientResources.getPets();
        // The pet's frames are looked up by the id as a string and copied into a new Array before
        // the animated preview is made.
        var frameSet = new Array<TextureRegion>(iconRegions.lookup(String.valueOf(iconId)));
        return AnimationFrames.createPreviewImage(frameSet);
    }

    private Actor buildImagePreview() {
        int imageId = hotkeySlot.getBinding().getSpellId();
        var clientResources = resources.sprites();
        var gameImages = clientResources.getSpells();
        // Spell regions are keyed by the spell id written as a string.
        TextureRegion imageRegion = gameImages.findRegion(String.valueOf(imageId));
        return new Image(imageRegion);
    }

    /**
     * A single change to a binding builder, applied by applyBindingChange.
     */
    private interface BindingEdit {
        HotkeyBinding.Builder apply(HotkeyBinding.Builder builder);
    }

    /**
     * onReset is called when the binding is deleted, just before the panel closes. onDone is
     * called after every binding edit.
     */
    public interface HotkeyCallbacks {
        void onReset();

        void onDone();
    }

    private void addGroupIfMissing() {
        HotkeyBinding hotkey = hotkeySlot.getBinding();
        // The group inserted earlier is dropped first, so typing "a" and then "ab" leaves only an
        // "ab" group. An empty name stops after that removal.
        removeAddedGroup();
        if (hotkey.getGroup().isEmpty()) {
            return;
        }
        HotkeyState state = gameState.getRules();
        Iterator<HotkeyGroup> groups = state.getGroups().iterator();
        while (groups.hasNext()) {
            HotkeyGroup group = groups.next();
            // An existing group with the same name, whoever created it, counts as present. Nothing
            // is added and addedGroup stays null.
            if (group.getName().equals(hotkey.getGroup())) {
                return;
            }
        }
        // New groups start at (-68, -68).
        HotkeyGroup newGroup = HotkeyGroup.newBuilder()
                .setName(hotkey.getGroup())
                .setX(-68)
                .setY(-68)
                .build();
        state.getGroups().add(newGroup);
        addedGroup = newGroup;
    }

    private void removeAddedGroup() {
        if (addedGroup == null) {
            return;
        }
        Iterator<HotkeyGroup> groups = gameState.getRules().getGroups().iterator();
        while (groups.hasNext()) {
            // Removes only the first entry that is this exact object, so another group with the
            // same name is left alone.
            if (groups.next() == addedGroup) {
                groups.remove();
                break;
            }
        }
        addedGroup = null;
    }

    private Actor buildPreviewActor() {
        // Checked in a fixed order (spell, item, pet, mount), so only the first id that is set is
        // previewed. With none set, an empty Actor takes the slot.
        if (hotkeySlot.getBinding().hasSpellId()) {
            return buildImagePreview();
        }
        if (hotkeySlot.getBinding().hasItemId()) {
            return buildTitle();
        }
        if (hotkeySlot.getBinding().hasPetId()) {
            return buildIconWidget();
        }
        if (hotkeySlot.getBinding().hasMountId()) {
            return buildItemPreview();
        }
        return new Actor();
    }

    private Actor buildPreviewStack() {
        var bindingTable = AttributeTables.buildAttributesTable(hotkeySlot.getBinding(), assets.getSkin());
        Actor[] actors = new Actor[]{buildPreviewActor(), wrapTopRight(bindingTable)};
        return new Stack(actors);
    }

    private void applyBindingChange(BindingEdit edit) {
        HotkeyBinding binding = hotkeySlot.getBinding();
        // Every edit also sets the new flag to false, so touching any control marks the binding as
        // no longer new.
        HotkeyBinding updated = edit.apply(binding.toBuilder())
                .setNew(false)
                .build();
        hotkeySlot.setBinding(updated);
        callbacks.onDone();
    }

    private Table wrapTopRight(Actor actor) {
        Table wrapper = new Table();
        wrapper.add(actor)
                .expand()
                .top()
                .right()
                .padTop(-2.f);
        return wrapper;
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "HotkeyOptions");
        AdminResponseText textLoader = new ProtoTypeLabelLoader(assets);
        Skin skin = assets.getSkin();
        HotkeyBinding hotkey = hotkeySlot.getBinding();
        Label keyLabel = new Label(strings.get("hotkey"), skin, "small");
        // Keys already used elsewhere are passed to the key field as keys that cannot be chosen.
        IntSet disabledForLayout = KeyBindingSets.collectKeys(gameState, settings);
        KeyField keyField = new KeyField(assets, disabledForLayout, hotkey.getKey());
        keyField.setName("keyField");
        Actor deleteButton = ButtonFactory.makeBigDestructiveButton(strings.get("delete"), skin);
        deleteButton.setName("deleteButton");
        Array<String> hotkeySizes = new Array<>();
        // Sizes are listed in enum order, so the select-box index is used as the enum number here
        // and in bindSize. This holds only while the numbers run 0, 1, 2… in declaration order.
        for (HotkeySize size : HotkeySize.values()) {
            String name = textLoader.getLabel(size);
            hotkeySizes.add(name);
        }
        SelectBox<String> hotkeySizeSelectBox = new SelectBox<>(skin);
        hotkeySizeSelectBox.setName("hotkeySizeSelectBox");
        hotkeySizeSelectBox.setItems(hotkeySizes);
        hotkeySizeSelectBox.setSelectedIndex(hotkey.getSize().getNumber());
        TextInput groupTextField = TextFieldFactory.createTextField(hotkey.getGroup(), assets);
        groupTextField.setName("groupTextField");
        groupTextField.setMaxLength(15);
        Label groupLabel = new Label(strings.get("groupName"), skin, "small");
        Label groupTip = new Label(strings.get("groupTip"), skin, "small");
        Actor groupTipTable = IconHintFactory.createIconHint(skin, groupTip, 302);
        CenteredCheckBox hideIfCannotUseCheckBox = new CenteredCheckBox(strings.get("hideIfCannotUse"), skin);
        hideIfCannotUseCheckBox.setName("hideIfCannotUseCheckBox");
        hideIfCannotUseCheckBox.setChecked(hotkey.getHideIfCannotUse());
        var hotkeySizeLabel = new Label(strings.get("hotkeySize"), skin, "small");
        var alphaLabel = new Label(strings.get("alpha"), skin, "small");
        // The alpha ranges from 0.5 to 1.0 in steps of 0.1.
        SliderWidget alphaSlider = new SliderWidget(0.5f, 1.f, 0.1f, false, skin, "defaultHorizontal");
        alphaSlider.setName("alphaSlider");
        alphaSlider.setValue(settings.getHotkeysAlpha());
        Table keyLabelAndPreviewTable = new Table();
        keyLabelAndPreviewTable.add(keyLabel);
        keyLabelAndPreviewTable.add(buildPreviewStack()).expandX().right().row();
        // The key field is laid out only when hotkey keys are enabled, but its listener is
        // attached either way.
        boolean showKeyField = settings.isHotkeysKeysEnabled();
        if (showKeyField) {
            keyLabelAndPreviewTable.add(keyField).padTop(4).prefWidth(302).colspan(2).row();
        }
        keyLabelAndPreviewTable.add(deleteButton).padTop(4).colspan(2).row();
        Table bindingDetails = new Table();
        bindingDetails.add(hotkeySizeLabel).row();
        bindingDetails.add(hotkeySizeSelectBox).prefWidth(302).row();
        bindingDetails.add(hideIfCannotUseCheckBox).padTop(4).row();
        Table groupTable = new Table();
        groupTable.add(groupLabel).row();
        groupTable.add(groupTextField).prefWidth(302).row();
        Table groupWithTipTable = new Table();
        groupWithTipTable.add(groupTable).padRight(4);
        groupWithTipTable.add(groupTipTable).prefWidth(302).row();
        Table root = new Table();
        root.add(keyLabelAndPreviewTable).top();
        root.add(new Separator(skin)).pad(10).growY();
        root.add(bindingDetails).top().row();
        root.add(alphaLabel).padTop(4).colspan(3).row();
        root.add(alphaSlider).prefWidth(604).colspan(3).row();
        int level = gameState.getPlayer().getLevel();
        // The group section appears only for players at level 20 or above.
        boolean minLevelForGroup = level >= 20;

        if (minLevelForGroup) {
            root.add(new Separator(skin)).pad(10).colspan(3).growX().row();
            root.add(groupWithTipTable).colspan(3).row();
        }

        keyField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyBindingChange(builder -> bindKey(keyField, builder));
            }
        });
        hideIfCannotUseCheckBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyBindingChange(builder -> bindChecked(hideIfCannotUseCheckBox, builder));
            }
        });
        deleteButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The reset runs before the panel closes itself through the event bus.
                callbacks.onReset();
                panels.close(HotkeyOptionsPanel.this);
            }
        });
        hotkeySizeSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyBindingChange(builder -> bindSize(hotkeySizeSelectBox, builder));
                // The slot is rebuilt after a size change so it redraws at the new size.
                hotkeySlot.rebuild(assets);
            }
        });
        groupTextField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyBindingChange(builder -> bindGroup(groupTextField, builder));
                // Runs after the binding is updated, so addGroupIfMissing reads the new group
                // name.
                addGroupIfMissing();
            }
        });
        alphaSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Alpha is a global setting, not part of the binding, so it skips
                // applyBindingChange and never triggers onDone.
                settings.setHotkeysAlpha(alphaSlider.getValue());
            }
        });
        return root;
    }

    private static HotkeyBinding.Builder bindKey(KeyField keyField, HotkeyBinding.Builder builder) {
        return builder.setKey(keyField.currentKey());
    }

    private static HotkeyBinding.Builder bindChecked(CenteredCheckBox hideIfCannotUseCheckBox, HotkeyBinding.Builder builder) {
        return builder.setHideIfCannotUse(hideIfCannotUseCheckBox.isChecked());
    }

    private static HotkeyBinding.Builder bindSize(SelectBox<String> hotkeySizeSelectBox, HotkeyBinding.Builder builder) {
        // Turns the selected index back into a size, relying on the order set up when the box was
        // filled.
        return builder.setSize(HotkeySize.forNumber(hotkeySizeSelectBox.getSelectedIndex()));
    }

    private static HotkeyBinding.Builder bindGroup(TextInput groupTextField, HotkeyBinding.Builder builder) {
        return builder.setGroup(groupTextField.getText());
    }

    @Override
    protected String getKey() {
        return "hotkey";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "HotkeyOptions").get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_hotkey"));
    }
}
